package com.norvonix.android.ui.components;

import B3.a_2;
import B3.k_2;
import B3.n_2;

import X.q_2;

import com.norvonix.android.ui.screens.HistoryScreenKt;
import com.norvonix.android.ui.viewmodel.FilterType;

/**
 * The same seven fields carry either the search bar's arguments (caseIndex 0) or the selection
 * toolbar's values (caseIndex 1).
 */
public final class SearchBarAdapter implements n_2 {
    public final Object title;
    public final n3.e_2 onQueryChange;
    public final Object filterType;
    public final n3.e_2 onFilterChange;
    public final Object sortState;
    public final int key;
    public final int flags;

    public SearchBarAdapter(String title, k_2 onQueryChange, FilterType filterType, k_2 onFilterChange, q_2 sortState, int key, int flags) {
        this.caseIndex = 0;
        this.title = title;
        this.onQueryChange = onQueryChange;
        this.filterType = filterType;
        this.onFilterChange = onFilterChange;
        this.sortState = sortState;
        this.key = key;
        this.flags = flags;
    }

    /**
     * The field names fit only the search bar case. Here the fields hold five actions in parameter
     * order, with onFilterChange fourth, before filterType.
     */
    public SearchBarAdapter(int key, a_2 title, a_2 onQueryChange, a_2 onFilterChange, a_2 filterType, a_2 sortState, int flags) {
        this.caseIndex = 1;
        this.key = key;
        this.title = title;
        this.onQueryChange = onQueryChange;
        this.onFilterChange = onFilterChange;
        this.filterType = filterType;
        this.sortState = sortState;
        this.flags = flags;
    }

    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (caseIndex) {
            case 0:
                {
                    L.n_2 composer = (L.n_2) p0;
                    int changed = ((Integer) p1).intValue();
                    return SearchBarKt.recomposeNorvoNixSearchBar((String) title, (k_2) onQueryChange, (FilterType) filterType, (k_2) onFilterChange, (q_2) sortState, key, flags, composer, changed);
                }
            default:
                {
                    L.n_2 composer = (L.n_2) p0;
                    int changed = ((Integer) p1).intValue();
                    // The order must mirror the second constructor: key, title, onQueryChange,
                    // onFilterChange, filterType, sortState. A mismatch silently swaps callbacks,
                    // since all five share one type.
                    return HistoryScreenKt.invokeSelectionToolbar(key, (a_2) title, (a_2) onQueryChange, (a_2) onFilterChange, (a_2) filterType, (a_2) sortState, flags, composer, changed);
                }
        }
    }
}
