package com.norvonix.android.ui.components;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Closes an entry's menu, then runs its action. caseIndex 0 to 2 use the card's copy, toggle
 * and delete handlers, and 3 to 5 use the list item's copy, favorite and delete handlers.
 */
public final class ClipboardCardStateSupplier implements Function0 {
    public final Function0<Unit> action;
    public final MutableState<Boolean> menuExpanded;

    public ClipboardCardStateSupplier(Function0<Unit> action, MutableState<Boolean> menuExpanded, int caseIndex) {
        this.caseIndex = caseIndex;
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
                    menuExpanded.setValue(false); return action.invoke();
                }
            case 1:
                {
                    menuExpanded.setValue(false); return action.invoke();
                }
            case 2:
                {
                    menuExpanded.setValue(false); return action.invoke();
                }
            case 3:
                {
                    menuExpanded.setValue(false); return action.invoke();
                }
            case 4:
                {
                    menuExpanded.setValue(false); return action.invoke();
                }
            // Every value from 5 up, and every negative value, ends up here. A wrong index
            // therefore runs a delete instead of failing.
            default:
                {
                    menuExpanded.setValue(false); return action.invoke();
                }
        }
    }
}
