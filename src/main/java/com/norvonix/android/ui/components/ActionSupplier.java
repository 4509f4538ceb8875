package com.norvonix.android.ui.components;

import B3.a_2;

/**
 * Hands enabled and two actions to a helper that chooses between them. caseIndex 0 uses the card's
 * helper, and any other value uses the list item's.
 */
public final class ActionSupplier implements a_2 {
    public final boolean enabled;
    public final a_2 primaryAction;
    public final a_2 secondaryAction;

    /**
     * The two actions reach both helpers in this order, so swapping the arguments reverses what
     * each helper receives.
     */
    public ActionSupplier(boolean enabled, a_2 primaryAction, a_2 secondaryAction, int caseIndex) {
        this.caseIndex = caseIndex;
        this.enabled = enabled;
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
                    a_2 primaryAction = this.primaryAction;
                    a_2 secondaryAction = this.secondaryAction;
                    return ClipboardCardKt.invokeSelectCopyOrToggle(enabled, primaryAction, secondaryAction);
                }
            default:
                {
                    a_2 primaryAction = this.primaryAction;
                    a_2 secondaryAction = this.secondaryAction;
                    return ClipboardListItemKt.invokeOneOf(enabled, primaryAction, secondaryAction);
                }
        }
    }
}
