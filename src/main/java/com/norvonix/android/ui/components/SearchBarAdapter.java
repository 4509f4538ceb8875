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

/**
 * The same seven fields carry either the search bar's arguments (caseIndex 0) or the selection
 * toolbar's values (caseIndex 1).
 */
public final class SearchBarAdapter implements Function2 {
    public final Object title;
    public final Function<?> onQueryChange;
    public final Object filterType;
    public final Function<?> onFilterChange;
    public final Object sortState;
    public final int key;
    public final int flags;

    public SearchBarAdapter(String title, Function1<String, Unit> onQueryChange, FilterType filterType, Function1<FilterType, Unit> onFilterChange, Modifier sortState, int key, int flags) {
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
    public SearchBarAdapter(int key, Function0<Unit> title, Function0<Unit> onQueryChange, Function0<Unit> onFilterChange, Function0<Unit> filterType, Function0<Unit> sortState, int flags) {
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
    @SuppressWarnings("unchecked")
    public final Object invoke(Object p0, Object p1) {
        switch (caseIndex) {
            case 0:
                {
                    Composer composer = (Composer) p0;
                    int changed = ((Integer) p1).intValue();
                    SearchBarKt.NorvoNixSearchBar((String) title, (Function1<String, Unit>) onQueryChange, (FilterType) filterType, (Function1<FilterType, Unit>) onFilterChange, (Modifier) sortState, composer, key | 1, flags); return Unit.INSTANCE;
                }
            default:
                {
                    Composer composer = (Composer) p0;
                    int changed = ((Integer) p1).intValue();
                    // The order must mirror the second constructor: key, title, onQueryChange,
                    // onFilterChange, filterType, sortState. A mismatch silently swaps callbacks,
                    // since all five share one type.
                    HistoryScreenKt.SelectionToolbar(key, (Function0<Unit>) title, (Function0<Unit>) onQueryChange, (Function0<Unit>) onFilterChange, (Function0<Unit>) filterType, (Function0<Unit>) sortState, composer, flags | 1); return Unit.INSTANCE;
                }
        }
    }
}
