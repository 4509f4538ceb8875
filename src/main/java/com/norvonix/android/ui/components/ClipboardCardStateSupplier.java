package com.norvonix.android.ui.components;

import B3.a_2;

import L.g0_2;

/**
 * Runs an entry's menu action together with scope. caseIndex 0 to 2 use the card's copy, toggle
 * and delete handlers, and 3 to 5 use the list item's copy, favorite and delete handlers.
 */
public final class ClipboardCardStateSupplier implements a_2 {
    public final a_2 action;
    public final g0_2 scope;

    public ClipboardCardStateSupplier(a_2 action, g0_2 scope, int caseIndex) {
        this.caseIndex = caseIndex;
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
                    return ClipboardCardKt$ClipboardCard$5$1$3.dismissMenuAfterCopy(action, state);
                }
            case 1:
                {
                    a_2 action = this.action;
                    g0_2 state = this.scope;
                    return ClipboardCardKt$ClipboardCard$5$1$3.dismissMenuAfterToggle(action, state);
                }
            case 2:
                {
                    a_2 action = this.action;
                    g0_2 state = this.scope;
                    return ClipboardCardKt$ClipboardCard$5$1$3.dismissMenuAfterDelete(action, state);
                }
            case 3:
                {
                    a_2 action = this.action;
                    g0_2 state = this.scope;
                    return ClipboardListItemKt$ClipboardListItem$5$3.runCopyAndHide(action, state);
                }
            case 4:
                {
                    a_2 action = this.action;
                    g0_2 state = this.scope;
                    return ClipboardListItemKt$ClipboardListItem$5$3.runFavoriteAndHide(action, state);
                }
            // Every value from 5 up, and every negative value, ends up here. A wrong index
            // therefore runs a delete instead of failing.
            default:
                {
                    a_2 action = this.action;
                    g0_2 state = this.scope;
                    return ClipboardListItemKt$ClipboardListItem$5$3.runDeleteAndHide(action, state);
                }
        }
    }
}
