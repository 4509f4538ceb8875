package com.norvonix.android.ui.screens;

import android.content.Context;

import com.norvonix.android.ui.viewmodel.ClipboardListState;
import com.norvonix.android.ui.viewmodel.ClipboardViewModel;

import java.util.List;

import t.s_2;

/**
 * Captures the list inputs once, so populateList can run each time a list scope is supplied. The
 * items and state references are fixed at construction.
 */
public final class HistoryContentLambda implements B3.Function1 {

    public final List items;
    public final ClipboardListState state;
    public final Context context;
    public final ClipboardViewModel viewModel;
    public final B3.Function1 onClick;

    public HistoryContentLambda(List items, ClipboardListState state, Context context, ClipboardViewModel viewModel, B3.Function1 onClick) {
        this.items = items;
        this.state = state;
        this.context = context;
        this.viewModel = viewModel;
        this.onClick = onClick;
    }

    @Override // B3.Function1
    public final Object invoke(Object argument) {
        B3.Function1 function1 = this.onClick;
        s_2 scope = (s_2) argument;
        return HistoryScreenKt.populateList(items, state, context, viewModel, function1, scope);
    }
}
