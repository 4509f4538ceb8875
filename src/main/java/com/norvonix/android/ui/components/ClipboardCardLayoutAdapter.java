/*
 * Composable callback that redraws a full clipboard list item from the eleven values captured at
 * construction: the data, five click handlers, the two selection flags, the modifier, and the
 * changed and default flags. Both caseIndex branches make the identical call, so the index does
 * not change what is drawn.
 */
package com.norvonix.android.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ClipboardCardLayoutAdapter implements Function2 {
    public final ClipboardCardData data;
    public final Function0<Unit> onCopy;
    public final Function0<Unit> onToggleFavorite;
    public final Function0<Unit> onDelete;
    public final Function0<Unit> onOpen;
    public final Function0<Unit> onPrimary;
    public final boolean selected;
    public final boolean selectionMode;
    public final Modifier modifier;
    public final int changedFlags;
    public final int defaultFlags;

    /**
     * Arguments are stored as given. The five handlers share one type, so passing them in a
     * different order still compiles but wires up the wrong actions.
     */
    public ClipboardCardLayoutAdapter(ClipboardCardData data, Function0<Unit> onCopy, Function0<Unit> onToggleFavorite, Function0<Unit> onDelete, Function0<Unit> onOpen, Function0<Unit> onPrimary, boolean selected, boolean selectionMode, Modifier modifier, int changedFlags, int defaultFlags, int caseIndex) {
        this.caseIndex = caseIndex;
        this.data = data;
        this.onCopy = onCopy;
        this.onToggleFavorite = onToggleFavorite;
        this.onDelete = onDelete;
        this.onOpen = onOpen;
        this.onPrimary = onPrimary;
        this.selected = selected;
        this.selectionMode = selectionMode;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (caseIndex) {
            case 0:
                {
                    // These casts throw ClassCastException or NullPointerException unless the
                    // arguments are a Composer and a non-null Integer.
                    Composer composer = (Composer) composerArg;
                    int changed = ((Integer) changedArg).intValue();
                    // Every stored value goes back out in constructor order. Only changedFlags is
                    // altered, with bit 0 set so that 2 becomes 3, while defaultFlags passes
                    // through unchanged.
                    ClipboardListItemKt.ClipboardListItem(data, onCopy, onToggleFavorite, onDelete, onOpen, onPrimary, selected, selectionMode, modifier, composer, changedFlags | 1, defaultFlags); return Unit.INSTANCE;
                }
            default:
                {
                    Composer composer = (Composer) composerArg;
                    int changed = ((Integer) changedArg).intValue();
                    ClipboardListItemKt.ClipboardListItem(data, onCopy, onToggleFavorite, onDelete, onOpen, onPrimary, selected, selectionMode, modifier, composer, changedFlags | 1, defaultFlags); return Unit.INSTANCE;
                }
        }
    }
}
