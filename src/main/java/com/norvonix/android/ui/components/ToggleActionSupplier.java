package com.norvonix.android.ui.components;

import B3.a_2;

import L.g0_2;

/**
 * caseIndex 0 runs the card's toggle-menu dismiss handler, and any other value runs the list
 * item's primary click. Both get enabled, action and scope.
 */
public final class ToggleActionSupplier implements a_2 {
    public final boolean enabled;
    public final a_2 action;
    public final g0_2 scope;

    public ToggleActionSupplier(boolean enabled, a_2 action, g0_2 scope, int caseIndex) {
        this.caseIndex = caseIndex;
        this.enabled = enabled;
        this.action = action;
        this.scope = scope;
    }

    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    @Override
    public final Object invoke() {
        switch (caseIndex) {
            case 0:
                {
                    a_2 action = this.action;
                    g0_2 state = this.scope;
                    return ClipboardCardKt.invokeToggleMenuDismiss(enabled, action, state);
                }
            default:
                {
                    a_2 action = this.action;
                    g0_2 state = this.scope;
                    return ClipboardListItemKt.onPrimaryClick(enabled, action, state);
                }
        }
    }
}
