package com.norvonix.android.ui.components;

import B3.n_2;

/**
 * Picks one of seven content renderers for a clipboard entry: caseIndex 0 to 2 are card bodies, 3
 * to 6 are list-item bodies.
 */
public final class ClipboardCardBlockAdapter implements n_2 {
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
        L.n_2 scope = (L.n_2) p0;
        int changed = ((Integer) p1).intValue();
        switch (caseIndex) {
            case 0:
                return ClipboardCardKt.invokeFileCardContent(data, index, scope, changed);
            case 1:
                return ClipboardCardKt.invokeTextCardContent(data, index, scope, changed);
            case 2:
                return ClipboardCardKt.invokeLinkCardContent(data, index, scope, changed);
            case 3:
                return ClipboardListItemKt.renderImageListContent(data, index, scope, changed);
            case 4:
                return ClipboardListItemKt.renderLinkListContent(data, index, scope, changed);
            case 5:
                return ClipboardListItemKt.renderFileListContent(data, index, scope, changed);
            // Covers 6 and every out-of-range value, which therefore renders as list text.
            default:
                return ClipboardListItemKt.renderTextListContent(data, index, scope, changed);
        }
    }
}
