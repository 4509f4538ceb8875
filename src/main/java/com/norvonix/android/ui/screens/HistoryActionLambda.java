package com.norvonix.android.ui.screens;

import com.norvonix.android.ui.viewmodel.ClipboardViewModel;

/**
 * Zero-argument history action on one ClipboardViewModel. Branches 0 to 4 are selection toolbar
 * actions and 5 clears all selection. Any other value refreshes, so an out-of-range branch
 * refreshes instead of failing.
 */
public final class HistoryActionLambda implements B3.Function0 {

    public final int branch;
    public final ClipboardViewModel viewModel;

    public HistoryActionLambda(ClipboardViewModel clipboardViewModel, int branch) {
        this.branch = branch;
        this.viewModel = clipboardViewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.branch) {
            case 0:
                return HistoryScreenKt$HistoryScreen$6$1.clearSelectionAction(viewModel);
            case 1:
                return HistoryScreenKt$HistoryScreen$6$1.selectAllAction(viewModel);
            case 2:
                return HistoryScreenKt$HistoryScreen$6$1.deleteSelectedAction(viewModel);
            case 3:
                return HistoryScreenKt$HistoryScreen$6$1.favoriteSelectedAction(viewModel);
            case 4:
                return HistoryScreenKt$HistoryScreen$6$1.unfavoriteSelectedAction(viewModel);
            case 5:
                return HistoryScreenKt.clearAllSelection(viewModel);
            default:
                return HistoryScreenKt.refreshHistory(viewModel);
        }
    }
}
