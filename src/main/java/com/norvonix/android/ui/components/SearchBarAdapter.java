/*
 * Composable callback for two UI parts, picked by the constructor. The first constructor sets
 * caseIndex 0 and draws the search bar with its query, filter and callbacks. The second sets 1 and
 * draws the selection toolbar with a count and five actions. The fields are typed as Object or
 * Function so each constructor's values fit, and invoke casts them back.
 */
package com.norvonix.android.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import com.norvonix.android.ui.screens.HistoryScreenKt;
import com.norvonix.android.ui.viewmodel.FilterType;

public final class SearchBarAdapter implements Function2 {
    public final Object query;
    public final Function<?> onQueryChange;
    public final Object filterType;
    public final Function<?> onFilterChange;
    public final Object modifier;
    public final int key;
    public final int flags;

    /**
     * key becomes the search bar's changed flags and flags its default flags, and invoke sets bit
     * 0 of key only.
     */
    public SearchBarAdapter(String query, Function1<String, Unit> onQueryChange, FilterType filterType, Function1<FilterType, Unit> onFilterChange, Modifier modifier, int key, int flags) {
        this.caseIndex = 0;
        this.query = query;
        this.onQueryChange = onQueryChange;
        this.filterType = filterType;
        this.onFilterChange = onFilterChange;
        this.modifier = modifier;
        this.key = key;
        this.flags = flags;
    }

    /**
     * key holds the selection count and flags the toolbar's changed flags. The count reaches the
     * toolbar as is, without bit 0 set.
     */
    public SearchBarAdapter(int count, Function0<Unit> onClear, Function0<Unit> onSelectAll, Function0<Unit> onDelete, Function0<Unit> onFavorite, Function0<Unit> onUnfavorite, int flags) {
        this.caseIndex = 1;
        this.key = count;
        this.query = onClear;
        this.onQueryChange = onSelectAll;
        this.onFilterChange = onDelete;
        this.filterType = onFavorite;
        this.modifier = onUnfavorite;
        this.flags = flags;
    }

    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    @Override
    @SuppressWarnings("unchecked")
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (caseIndex) {
            case 0:
                {
                    // A null changed value throws NullPointerException on unboxing.
                    Composer composer = (Composer) composerArg;
                    int changed = ((Integer) changedArg).intValue();
                    // Only key gets bit 0 set, so a key of 8 becomes 9, and flags is passed
                    // unchanged as the default flags.
                    SearchBarKt.NorvoNixSearchBar((String) query, (Function1<String, Unit>) onQueryChange, (FilterType) filterType, (Function1<FilterType, Unit>) onFilterChange, (Modifier) modifier, composer, key | 1, flags); return Unit.INSTANCE;
                }
            default:
                {
                    Composer composer = (Composer) composerArg;
                    int changed = ((Integer) changedArg).intValue();
                    // The order must mirror the second constructor: key, query, onQueryChange,
                    // onFilterChange, filterType, modifier. A mismatch silently swaps callbacks,
                    // since all five share one type.
                    HistoryScreenKt.SelectionToolbar(key, (Function0<Unit>) query, (Function0<Unit>) onQueryChange, (Function0<Unit>) onFilterChange, (Function0<Unit>) filterType, (Function0<Unit>) modifier, composer, flags | 1); return Unit.INSTANCE;
                }
        }
    }
}
