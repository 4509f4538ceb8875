package com.norvonix.android.ui.components;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A long press: action outside selection mode, opening the menu (menuExpanded) inside it. caseIndex
 * 0 serves the card and any other value the list item; both run the same code.
 */
public final class ToggleActionSupplier implements Function0 {
    public final boolean selectionMode;
    public final Function0<Unit> action;
    public final MutableState<Boolean> menuExpanded;

    public ToggleActionSupplier(boolean selectionMode, Function0<Unit> action, MutableState<Boolean> menuExpanded, int caseIndex) {
        this.caseIndex = caseIndex;
        this.selectionMode = selectionMode;
        this.action = action;
        this.menuExpanded = menuExpanded;
    }

    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    @Override
    public final Object invoke() {
        switch (caseIndex) {
            case 0:
                {
                    if (!selectionMode) return action.invoke(); menuExpanded.setValue(true); return Unit.INSTANCE;
                }
            default:
                {
                    if (!selectionMode) return action.invoke(); menuExpanded.setValue(true); return Unit.INSTANCE;
                }
        }
    }
}
