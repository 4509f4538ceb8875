package com.norvonix.android.ui.components;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Hands enabled and two actions to a helper that chooses between them. caseIndex 0 uses the card's
 * helper, and any other value uses the list item's.
 */
public final class ActionSupplier implements Function0 {
    public final boolean enabled;
    public final Function0<Unit> primaryAction;
    public final Function0<Unit> secondaryAction;

    /**
     * The two actions reach both helpers in this order, so swapping the arguments reverses what
     * each helper receives.
     */
    public ActionSupplier(boolean enabled, Function0<Unit> primaryAction, Function0<Unit> secondaryAction, int caseIndex) {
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
                    return (enabled ? primaryAction : secondaryAction).invoke();
                }
            default:
                {
                    return (enabled ? primaryAction : secondaryAction).invoke();
                }
        }
    }
}
