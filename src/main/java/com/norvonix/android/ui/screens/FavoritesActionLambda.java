package com.norvonix.android.ui.screens;

import com.norvonix.android.ui.viewmodel.FavoritesViewModel;

/**
 * Zero-argument action bound to one FavoritesViewModel. Branches 0 to 3 are toolbar actions, 4 is
 * the screen-level clear, and any other value refreshes.
 */
public final class FavoritesActionLambda implements B3.Function0 {
    public final int branch;
    public final FavoritesViewModel viewModel;

    public FavoritesActionLambda(FavoritesViewModel favoritesViewModel, int branch) {
        this.branch = branch;
        this.viewModel = favoritesViewModel;
    }

    @Override // B3.Function0
    public final Object invoke() {
        switch (this.branch) {
            case 0:
                return FavoritesScreenKt$FavoritesScreen$4$1.clearSelectionAction(viewModel);
            case 1:
                return FavoritesScreenKt$FavoritesScreen$4$1.selectAllAction(viewModel);
            case 2:
                return FavoritesScreenKt$FavoritesScreen$4$1.batchDeleteAction(viewModel);
            case 3:
                return FavoritesScreenKt$FavoritesScreen$4$1.unfavoriteSelectedAction(viewModel);
            case 4:
                // Branches 0 and 4 both clear selection, but through different functions.
                return FavoritesScreenKt.clearSelectionAction(viewModel);
            default:
                return FavoritesScreenKt.refreshAction(viewModel);
        }
    }
}
