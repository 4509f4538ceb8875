package com.norvonix.android.ui.components;

import B3.a_2;
import B3.k_2;

import L.g0_2;

/**
 * The type target must have depends on caseIndex. For 0 to 2 it must be a g0_2, and for any other
 * value a k_2; otherwise the cast throws ClassCastException.
 */
public final class ClipboardCardActionSupplier implements a_2 {
    public final Object target;
    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    public ClipboardCardActionSupplier(int caseIndex, Object target) {
        this.caseIndex = caseIndex;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (caseIndex) {
            case 0:
                return ClipboardCardKt$ClipboardCard$5.hideMenu((g0_2) target);
            case 1:
                return SearchBarKt$NorvoNixSearchBar$2$1.toggleFilterExpanded((g0_2) target);
            case 2:
                return ClipboardListItemKt.hideMenu((g0_2) target);
            default:
                return SearchBarKt$NorvoNixSearchBar$2$1.clearQuery((k_2) target);
        }
    }
}
