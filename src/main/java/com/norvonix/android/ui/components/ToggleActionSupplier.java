package com.norvonix.android.ui.components;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * caseIndex 0 runs the card's toggle-menu dismiss handler, and any other value runs the list
 * item's primary click. Both get enabled, action and menuExpanded.
 */
public final class ToggleActionSupplier implements Function0 {
    public final boolean enabled;
    public final Function0<Unit> action;
    public final MutableState<Boolean> menuExpanded;

    public ToggleActionSupplier(boolean enabled, Function0<Unit> action, MutableState<Boolean> menuExpanded, int caseIndex) {
        this.caseIndex = caseIndex;
        this.enabled = enabled;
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
                    if (!enabled) return action.invoke(); menuExpanded.setValue(true); return Unit.INSTANCE;
                }
            default:
                {
                    if (!enabled) return action.invoke(); menuExpanded.setValue(true); return Unit.INSTANCE;
                }
        }
    }
}
