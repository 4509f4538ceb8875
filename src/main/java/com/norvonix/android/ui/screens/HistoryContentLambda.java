/*
 * Builds the lazy content of the history list. Compose invokes it with a LazyListScope, and it
 * hands that scope together with the captured items, list state, Context, view model and click
 * callback to HistoryScreenKt.populateList.
 */
package com.norvonix.android.ui.screens;

import android.content.Context;

import com.norvonix.android.ui.viewmodel.ClipboardListState;
import com.norvonix.android.ui.viewmodel.ClipboardViewModel;

import androidx.compose.foundation.lazy.LazyListScope;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class HistoryContentLambda implements Function1 {

    /**
     * A raw List, so element types are not checked here; populateList receives it unchanged.
     */
    public final List items;
    public final ClipboardListState state;
    public final Context context;
    public final ClipboardViewModel viewModel;
    public final Function1<String, Unit> onClick;

    public HistoryContentLambda(List items, ClipboardListState state, Context context, ClipboardViewModel viewModel, Function1<String, Unit> onClick) {
        this.items = items;
        this.state = state;
        this.context = context;
        this.viewModel = viewModel;
        this.onClick = onClick;
    }

    @Override // Function1
    @SuppressWarnings("unchecked")
    public final Object invoke(Object argument) {
        // The cast assumes the caller is the lazy-list builder; any other argument throws
        // ClassCastException before populateList runs.
        LazyListScope scope = (LazyListScope) argument;
        HistoryScreenKt.populateList(scope, items, state, context, viewModel, onClick); return Unit.INSTANCE;
    }
}
