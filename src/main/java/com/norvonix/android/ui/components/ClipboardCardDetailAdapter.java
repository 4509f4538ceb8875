package com.norvonix.android.ui.components;

import B3.n_2;

import com.norvonix.android.ui.screens.DetailScreenKt;

/**
 * Passes the same data, text and two ints either to the card footer (caseIndex 0) or to the detail
 * screen's text view (any other value).
 */
public final class ClipboardCardDetailAdapter implements n_2 {
    public final ClipboardCardData data;
    public final String text;
    public final int first;
    public final int second;

    public ClipboardCardDetailAdapter(ClipboardCardData data, String text, int first, int second, int caseIndex) {
        this.caseIndex = caseIndex;
        this.data = data;
        this.text = text;
        this.first = first;
        this.second = second;
    }

    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    /**
     * Both targets receive first before second, so swapping these fields changes what both of them
     * get.
     */
    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (caseIndex) {
            case 0:
                {
                    L.n_2 composer = (L.n_2) p0;
                    int changed = ((Integer) p1).intValue();
                    return ClipboardCardKt.invokeCardFooter(data, text, first, second, composer, changed);
                }
            default:
                {
                    L.n_2 composer = (L.n_2) p0;
                    int changed = ((Integer) p1).intValue();
                    return DetailScreenKt.showTextContent(data, text, first, second, composer, changed);
                }
        }
    }
}
