package com.norvonix.android.ui.components;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A click: primaryAction in selection mode, secondaryAction otherwise. caseIndex 0 serves the card
 * and any other value the list item; both run the same code.
 */
public final class ActionSupplier implements Function0 {
    public final boolean selectionMode;
    public final Function0<Unit> primaryAction;
    public final Function0<Unit> secondaryAction;

    /**
     * Swapping the two action arguments swaps what a click runs in and out of selection mode.
     */
    public ActionSupplier(boolean selectionMode, Function0<Unit> primaryAction, Function0<Unit> secondaryAction, int caseIndex) {
        this.caseIndex = caseIndex;
        this.selectionMode = selectionMode;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
    }

    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    @Override
    public final Object invoke() {
        switch (caseIndex) {
            case 0:
                {
                    return (selectionMode ? primaryAction : secondaryAction).invoke();
                }
            default:
                {
                    return (selectionMode ? primaryAction : secondaryAction).invoke();
                }
        }
    }
}
