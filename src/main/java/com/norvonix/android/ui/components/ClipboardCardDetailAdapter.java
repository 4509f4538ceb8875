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
    public final int changedFlags;
    public final int defaultFlags;

    public ClipboardCardDetailAdapter(ClipboardCardData data, String text, int changedFlags, int defaultFlags, int caseIndex) {
        this.caseIndex = caseIndex;
        this.data = data;
        this.text = text;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    /**
     * Both targets get changedFlags as their changed flags; only the detail screen's text view
     * also takes defaultFlags.
     */
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (caseIndex) {
            case 0:
                {
                    Composer composer = (Composer) composerArg;
                    int changed = ((Integer) changedArg).intValue();
                    // The card's text block is the list item's text content, which shows the data's text.
                    ClipboardListItemKt.TextListContent(data, composer, changedFlags | 1);
                    return Unit.INSTANCE;
                }
            default:
                {
                    Composer composer = (Composer) composerArg;
                    int changed = ((Integer) changedArg).intValue();
                    DetailScreenKt.TextContent(data, text, composer, changedFlags | 1, defaultFlags); return Unit.INSTANCE;
                }
        }
    }
}
