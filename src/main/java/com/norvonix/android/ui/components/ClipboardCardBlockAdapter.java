package com.norvonix.android.ui.components;

import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Picks one of seven content renderers for a clipboard entry: caseIndex 0 to 2 are card bodies, 3
 * to 6 are list-item bodies.
 */
public final class ClipboardCardBlockAdapter implements Function2 {
    public final ClipboardCardData data;
    public final int index;

    public ClipboardCardBlockAdapter(ClipboardCardData data, int index, int caseIndex) {
        this.caseIndex = caseIndex;
        this.data = data;
        this.index = index;
    }

    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    @Override
    public final Object invoke(Object p0, Object p1) {
        // The casts run before the switch, so wrong argument types fail for every caseIndex.
        Composer scope = (Composer) p0;
        int changed = ((Integer) p1).intValue();
        switch (caseIndex) {
            case 0:
                ClipboardListItemKt.FileListContent(data, scope, index | 1); return Unit.INSTANCE;
            case 1:
                ClipboardListItemKt.TextListContent(data, scope, index | 1); return Unit.INSTANCE;
            case 2:
                ClipboardListItemKt.LinkListContent(data, scope, index | 1); return Unit.INSTANCE;
            case 3:
                ClipboardListItemKt.ImageListContent(data, scope, index | 1); return Unit.INSTANCE;
            case 4:
                ClipboardListItemKt.LinkListContent(data, scope, index | 1); return Unit.INSTANCE;
            case 5:
                ClipboardListItemKt.FileListContent(data, scope, index | 1); return Unit.INSTANCE;
            // Covers 6 and every out-of-range value, which therefore renders as list text.
            default:
                ClipboardListItemKt.TextListContent(data, scope, index | 1); return Unit.INSTANCE;
        }
    }
}
