package com.norvonix.android.ui.screens;

import androidx.compose.runtime.Composer;

import com.norvonix.android.ui.viewmodel.ClipboardViewModel;
import com.norvonix.android.ui.viewmodel.FavoritesViewModel;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Dispatches to one of four screen functions by branch. target and viewModel are stored loosely
 * typed and cast back in each branch, so each branch's casts must match what its constructor
 * stored.
 */
public final class ScreenContentLambda implements Function2 {

    public final int branch;
    public final Function target;
    public final Object viewModel;


    public final int index;
    public final int count;

    public ScreenContentLambda(Function target, Object viewModel, int index, int count, int branch) {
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
    public ScreenContentLambda(int index, Function1 target, Function0 callback, int count) {
        this.branch = 3;
        this.index = index;
        this.target = target;
        this.viewModel = callback;
        this.count = count;
    }


    @Override // Function2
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
                LoginScreenKt.LoginScreen((Function0) target, (Function0) viewModel, (Composer) composerObject, index | 1, count);
                return Unit.INSTANCE;
            default:
                Composer composer6 = (Composer) composerObject;
                int flagsInt4 = (Integer) changedObject;
                SettingsScreenKt.RetentionDaysPicker(index, (Function1) target, (Function0) viewModel, composer6, count | 1);
                return Unit.INSTANCE;

        }
    }
}
