/*
 * A single-argument callback that forwards input from the history screen to a ClipboardViewModel.
 * Branch 0 passes a String to changeSearchQuery, and any other branch passes a FilterType to
 * changeFilter, returning Unit either way.
 */
package com.norvonix.android.ui.screens;

import com.norvonix.android.ui.viewmodel.ClipboardViewModel;
import com.norvonix.android.ui.viewmodel.FilterType;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ClipboardActionLambda implements Function1 {
    public final int branch;
    public final ClipboardViewModel viewModel;
    
    public ClipboardActionLambda(ClipboardViewModel clipboardViewModel, int branch) {
        this.branch = branch;
        this.viewModel = clipboardViewModel;
    }

    @Override // Function1
    public final Object invoke(Object argument) {
        // The argument is cast for each branch, so a branch-0 instance that receives a FilterType
        // throws ClassCastException.
        switch (this.branch) {
            case 0:
                HistoryScreenKt.changeSearchQuery(viewModel, (String) argument); return Unit.INSTANCE;
            default:
                HistoryScreenKt.changeFilter(viewModel, (FilterType) argument); return Unit.INSTANCE;
        }
    }
}
