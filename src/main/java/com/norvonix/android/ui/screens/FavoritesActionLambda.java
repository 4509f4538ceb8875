/*
 * A no-argument action on a FavoritesViewModel whose branch picks one of its selection, batch or
 * refresh calls, returning Unit after each.
 */
package com.norvonix.android.ui.screens;

import com.norvonix.android.ui.viewmodel.FavoritesViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FavoritesActionLambda implements Function0<Unit> {
    public final int branch;
    public final FavoritesViewModel viewModel;

    public FavoritesActionLambda(FavoritesViewModel favoritesViewModel, int branch) {
        this.branch = branch;
        this.viewModel = favoritesViewModel;
    }

    @Override // Function0
    public final Unit invoke() {
        switch (this.branch) {
            case 0:
                // Branches 0 and 4 both clear the selection, so two separate instances can carry
                // the same effect.
                viewModel.clearSelection(); return Unit.INSTANCE;
            case 1:
                viewModel.selectAll(); return Unit.INSTANCE;
            case 2:
                viewModel.batchDelete(); return Unit.INSTANCE;
            case 3:
                viewModel.batchUnfavorite(); return Unit.INSTANCE;
            case 4:
                viewModel.clearSelection(); return Unit.INSTANCE;
            // Every branch above 3 except 4, for example 5 or 9, falls through to refresh.
            default:
                viewModel.refresh(); return Unit.INSTANCE;
        }
    }
}
