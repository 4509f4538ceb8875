package com.norvonix.android.ui.screens;

import com.norvonix.android.ui.viewmodel.ClipboardViewModel;
import com.norvonix.android.ui.viewmodel.FavoritesViewModel;

/**
 * Dispatches to one of four screen functions by branch. target and viewModel are stored loosely
 * typed and cast back in each branch, so each branch's casts must match what its constructor
 * stored.
 */
public final class ScreenContentLambda implements B3.Function2 {

    public final int branch;
    public final n3.e_2 target;
    public final Object viewModel;


    public final int index;
    public final int count;

    public ScreenContentLambda(n3.e_2 target, Object viewModel, int index, int count, int branch) {
        this.branch = branch;
        this.target = target;
        this.viewModel = viewModel;
        this.index = index;
        this.count = count;

    }
    /**
     * Always branch 3, which invoke handles in its default case; target and callback are read back
     * as target and viewModel.
     */
    public ScreenContentLambda(int index, B3.Function1 target, B3.Function0 callback, int count) {
        this.branch = 3;
        this.index = index;
        this.target = target;
        this.viewModel = callback;
        this.count = count;
    }


    @Override // B3.Function2
    public final Object invoke(Object composerObject, Object changedObject) {
        // Branches 0 and 1 cast target to B3.Function1 and branch 2 casts it to B3.Function0. Any
        // branch above 2 goes to the retention days picker.
        int branchIndex = this.branch;
        switch (branchIndex) {
            case 0:
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObject;
                int projectedRootValue = (Integer) changedObject;
                FavoritesScreenKt.FavoritesScreen((kotlin.jvm.functions.Function1) target, (FavoritesViewModel) viewModel, composer, index | 1, count); return kotlin.Unit.INSTANCE;
            case 1:
                androidx.compose.runtime.Composer composer2 = (androidx.compose.runtime.Composer) composerObject;
                int projectedRootValue2 = (Integer) changedObject;
                HistoryScreenKt.HistoryScreen((kotlin.jvm.functions.Function1) target, (ClipboardViewModel) viewModel, composer2, index | 1, count); return kotlin.Unit.INSTANCE;
            case 2:
                return LoginScreenKt.restartLoginScreen((B3.Function0) target, (B3.Function0) viewModel, index, count, (L.Composer) composerObject, (Integer) changedObject);
            default:
                L.Composer composer6 = (L.Composer) composerObject;
                int flagsInt4 = (Integer) changedObject;
                return SettingsScreenKt.invokeRetentionDaysPicker(index, (B3.Function1) target, (B3.Function0) viewModel, count, composer6, flagsInt4);

        }
    }
}
