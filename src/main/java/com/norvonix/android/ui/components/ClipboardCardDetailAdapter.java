package com.norvonix.android.ui.components;

import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import com.norvonix.android.ui.screens.DetailScreenKt;

/**
 * Passes the same data, text and two ints either to the card footer (caseIndex 0) or to the detail
 * screen's text view (any other value).
 */
public final class ClipboardCardDetailAdapter implements Function2 {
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
                    Composer composer = (Composer) p0;
                    int changed = ((Integer) p1).intValue();
                    // The card's text block is the list item's text content, which shows the data's text.
                    ClipboardListItemKt.TextListContent(data, composer, first | 1);
                    return Unit.INSTANCE;
                }
            default:
                {
                    Composer composer = (Composer) p0;
                    int changed = ((Integer) p1).intValue();
                    DetailScreenKt.TextContent(data, text, composer, first | 1, second); return Unit.INSTANCE;
                }
        }
    }
}
