package com.norvonix.android.ui.components;

import B3.a_2;
import B3.n_2;

import X.q_2;

/**
 * Holds every input of a clipboard entry so it can be redrawn as a card (caseIndex 0) or as a list
 * row (any other value) with identical values.
 */
public final class ClipboardCardLayoutAdapter implements n_2 {
    public final ClipboardCardData data;
    public final a_2 action1;
    public final a_2 action2;
    public final a_2 action3;
    public final a_2 action4;
    public final a_2 action5;
    public final boolean flagA;
    public final boolean flagB;
    public final q_2 state;
    public final int paramA;
    public final int paramB;

    public ClipboardCardLayoutAdapter(ClipboardCardData data, a_2 action1, a_2 action2, a_2 action3, a_2 action4, a_2 action5, boolean flagA, boolean flagB, q_2 state, int paramA, int paramB, int caseIndex) {
        this.caseIndex = caseIndex;
        this.data = data;
        this.action1 = action1;
        this.action2 = action2;
        this.action3 = action3;
        this.action4 = action4;
        this.action5 = action5;
        this.flagA = flagA;
        this.flagB = flagB;
        this.state = state;
        this.paramA = paramA;
        this.paramB = paramB;
    }

    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    /**
     * Both targets take the eleven stored values in the same order, followed by the composer and
     * changed flags. A new parameter on either target needs a matching field here.
     */
    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (caseIndex) {
            case 0:
                {
                    L.n_2 composer = (L.n_2) p0;
                    int changed = ((Integer) p1).intValue();
                    return ClipboardCardKt.invokeClipboardCard(data, action1, action2, action3, action4, action5, flagA, flagB, state, paramA, paramB, composer, changed);
                }
            default:
                {
                    L.n_2 composer = (L.n_2) p0;
                    int changed = ((Integer) p1).intValue();
                    return ClipboardListItemKt.renderClipboardListItem(data, action1, action2, action3, action4, action5, flagA, flagB, state, paramA, paramB, composer, changed);
                }
        }
    }
}
