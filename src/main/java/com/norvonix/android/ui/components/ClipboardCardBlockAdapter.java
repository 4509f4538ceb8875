/*
 * Composable callback that draws one content block of a list item from the stored data. caseIndex
 * picks the block: 0 and 5 draw file content, 2 and 4 draw link content, 3 draws image content,
 * and 1 and any other value draw text content.
 */
package com.norvonix.android.ui.components;

import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ClipboardCardBlockAdapter implements Function2 {
    public final ClipboardCardData data;
    public final int changedFlags;

    public ClipboardCardBlockAdapter(ClipboardCardData data, int changedFlags, int caseIndex) {
        this.caseIndex = caseIndex;
        this.data = data;
        this.changedFlags = changedFlags;
    }

    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // A first argument that is not a Composer throws ClassCastException here, before any block
        // is drawn.
        Composer composer = (Composer) composerArg;
        // The calls below pass the stored changedFlags with bit 0 set rather than this value, so
        // stored flags of 6 go out as 7 and 7 stays 7.
        int changed = ((Integer) changedArg).intValue();
        switch (caseIndex) {
            case 0:
                ClipboardListItemKt.FileListContent(data, composer, changedFlags | 1); return Unit.INSTANCE;
            case 1:
                ClipboardListItemKt.TextListContent(data, composer, changedFlags | 1); return Unit.INSTANCE;
            case 2:
                ClipboardListItemKt.LinkListContent(data, composer, changedFlags | 1); return Unit.INSTANCE;
            case 3:
                ClipboardListItemKt.ImageListContent(data, composer, changedFlags | 1); return Unit.INSTANCE;
            case 4:
                ClipboardListItemKt.LinkListContent(data, composer, changedFlags | 1); return Unit.INSTANCE;
            case 5:
                ClipboardListItemKt.FileListContent(data, composer, changedFlags | 1); return Unit.INSTANCE;
            default:
                ClipboardListItemKt.TextListContent(data, composer, changedFlags | 1); return Unit.INSTANCE;
        }
    }
}
