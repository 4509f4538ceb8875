/*
 * Composable callback that serves two screens through one set of loosely typed fields. The first
 * constructor sets caseIndex 0 and draws the filter chips for a chosen filter type. The second
 * sets 1 and draws the detail screen for an item id. invoke casts each field back to the type its
 * constructor stored.
 */
package com.norvonix.android.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import com.norvonix.android.ui.screens.DetailScreenKt;
import com.norvonix.android.ui.viewmodel.FilterType;

public final class FilterChipsAdapter implements Function2 {
    public final Object subject;
    public final Function1 onSelect;
    public final Object content;
    public final int changedFlags;
    public final int defaultFlags;

    public FilterChipsAdapter(FilterType subject, Function1<FilterType, Unit> onSelect, Modifier content, int changedFlags, int defaultFlags) {
        this.caseIndex = 0;
        this.subject = subject;
        this.onSelect = onSelect;
        this.content = content;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    /**
     * Here onSelect holds onDeleted and content holds onBack, the reverse of their positions in
     * the parameter list.
     */
    public FilterChipsAdapter(String itemId, Function0<Unit> onBack, Function1 onDeleted, int changedFlags, int defaultFlags) {
        this.caseIndex = 1;
        this.subject = itemId;
        this.onSelect = onDeleted;
        this.content = onBack;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    @Override
    @SuppressWarnings("unchecked")
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (caseIndex) {
            case 0:
                {
                    Composer composer = (Composer) composerArg;
                    int changed = ((Integer) changedArg).intValue();
                    // Both flag values pass through as stored, with changedFlags getting bit 0
                    // set, so 0 becomes 1.
                    FilterChipsKt.FilterChips((FilterType) subject, onSelect, (Modifier) content, composer, changedFlags | 1, defaultFlags); return Unit.INSTANCE;
                }
            default:
                {
                    Composer composer = (Composer) composerArg;
                    int changed = ((Integer) changedArg).intValue();
                    // The detail screen receives the item id, then onBack from content, then
                    // onDeleted from onSelect, with bit 0 of changedFlags set and defaultFlags
                    // unchanged.
                    DetailScreenKt.DetailScreen((String) subject, (Function0<Unit>) content, onSelect, composer, changedFlags | 1, defaultFlags); return Unit.INSTANCE;
                }
        }
    }
}
