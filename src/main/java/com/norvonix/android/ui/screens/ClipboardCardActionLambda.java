/*
 * A no-argument action bound to one card and one ClipboardViewModel; the branch fixed at
 * construction decides whether invoking it favorites, deletes or selects that card.
 */
package com.norvonix.android.ui.screens;

import com.norvonix.android.ui.components.ClipboardCardData;
import com.norvonix.android.ui.viewmodel.ClipboardViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ClipboardCardActionLambda implements Function0 {

    public final int branch;
    public final ClipboardViewModel viewModel;
    public final ClipboardCardData card;

    public ClipboardCardActionLambda(ClipboardViewModel clipboardViewModel, ClipboardCardData clipboardCardData, int branch) {
        this.branch = branch;
        this.viewModel = clipboardViewModel;
        this.card = clipboardCardData;
    }

    @Override
    public final Object invoke() {
        switch (this.branch) {
            case 0:
                // Favoriting is keyed by the card's fingerprint, while the delete and selection
                // branches below use its id.
                viewModel.toggleFavorite(card.getFingerprint()); return Unit.INSTANCE;
            case 1:
                viewModel.deleteItem(card.getId()); return Unit.INSTANCE;
            // Any branch other than 0 and 1, such as 2, toggles selection.
            default:
                viewModel.toggleSelection(card.getId()); return Unit.INSTANCE;
        }
    }
}
