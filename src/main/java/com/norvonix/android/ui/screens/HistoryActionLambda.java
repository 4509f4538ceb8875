/*
 * A no-argument action on a ClipboardViewModel. Branches 0 to 4 call the view model's own
 * selection and batch methods, while 5 and above route through helpers in HistoryScreenKt.
 */
package com.norvonix.android.ui.screens;

import com.norvonix.android.ui.viewmodel.ClipboardViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class HistoryActionLambda implements Function0<Unit> {

    public final int branch;
    public final ClipboardViewModel viewModel;

    public HistoryActionLambda(ClipboardViewModel clipboardViewModel, int branch) {
        this.branch = branch;
        this.viewModel = clipboardViewModel;
    }

    @Override
    public final Unit invoke() {
        switch (this.branch) {
            case 0:
                viewModel.clearSelection(); return Unit.INSTANCE;
            case 1:
                viewModel.selectAll(); return Unit.INSTANCE;
            case 2:
                viewModel.batchDelete(); return Unit.INSTANCE;
            case 3:
                // Branches 3 and 4 both call batchFavorite and differ only in the boolean they
                // pass.
                viewModel.batchFavorite(true); return Unit.INSTANCE;
            case 4:
                viewModel.batchFavorite(false); return Unit.INSTANCE;
            case 5:
                HistoryScreenKt.clearAllSelection(viewModel); return Unit.INSTANCE;
            // Any branch from 6 up, and any negative value, refreshes the history.
            default:
                HistoryScreenKt.refreshHistory(viewModel); return Unit.INSTANCE;
        }
    }
}
