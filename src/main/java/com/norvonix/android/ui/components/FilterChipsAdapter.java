package com.norvonix.android.ui.components;

import B3.a_2;
import B3.k_2;
import B3.n_2;

import X.q_2;

import com.norvonix.android.ui.screens.DetailScreenKt;
import com.norvonix.android.ui.viewmodel.FilterType;

/**
 * Serves the filter chips (caseIndex 0) and the detail screen (caseIndex 1). subject and content
 * are stored as Object and cast back according to the case.
 */
public final class FilterChipsAdapter implements n_2 {
    public final Object subject;
    public final k_2 onSelect;
    public final Object content;
    public final int flags;
    public final int extra;

    public FilterChipsAdapter(FilterType subject, k_2 onSelect, q_2 content, int flags, int extra) {
        this.caseIndex = 0;
        this.subject = subject;
        this.onSelect = onSelect;
        this.content = content;
        this.flags = flags;
        this.extra = extra;
    }

    /**
     * Parameters come in the order subject, content, onSelect, unlike the first constructor, and
     * invoke passes them to the detail screen in this same order.
     */
    public FilterChipsAdapter(String subject, a_2 content, k_2 onSelect, int flags, int extra) {
        this.caseIndex = 1;
        this.subject = subject;
        this.onSelect = onSelect;
        this.content = content;
        this.flags = flags;
        this.extra = extra;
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
                    return FilterChipsKt.invokeFilterChips((FilterType) subject, onSelect, (q_2) content, flags, extra, composer, changed);
                }
            default:
                {
                    L.n_2 composer = (L.n_2) p0;
                    int changed = ((Integer) p1).intValue();
                    return DetailScreenKt.showDetailScreen((String) subject, (a_2) content, onSelect, flags, extra, composer, changed);
                }
        }
    }
}
