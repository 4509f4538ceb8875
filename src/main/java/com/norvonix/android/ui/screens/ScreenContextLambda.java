package com.norvonix.android.ui.screens;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import android.content.Context;

import com.norvonix.android.ui.viewmodel.FavoritesState;
import com.norvonix.android.ui.viewmodel.FavoritesViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The meaning of each field changes with branch. Branch 0 builds the favorites list from a scope
 * argument. Any other branch builds a web view and needs target, viewModel and onClick to be
 * MutableState and context to be a String.
 */
public final class ScreenContextLambda implements Function1<Object, Object> {
    public final int branch;
    public final State target;
    public final Object context;
    public final Object viewModel;
    public final Object onClick;

    public ScreenContextLambda(State target, Object context, Object viewModel, Object onClick, int branch) {
        this.branch = branch;
        this.target = target;
        this.context = context;
        this.viewModel = viewModel;
        this.onClick = onClick;
    }

    @Override // Function1
    @SuppressWarnings("unchecked")
    public final Object invoke(Object argument) {
        switch (this.branch) {
            case 0:
                Function1<String, Unit> function1 = (Function1<String, Unit>) onClick;
                LazyListScope scope = (LazyListScope) argument;
                FavoritesScreenKt.buildClipboardList(scope, (State<FavoritesState>) target, (Context) context, (FavoritesViewModel) viewModel, function1); return Unit.INSTANCE;
            default:
                // Here the Context comes from the argument, not from the context field, which
                // holds a String in this branch.
                MutableState mutableState = (MutableState) onClick;
                Context viewContext = (Context) argument;
                return DetailScreenKt.createWebView((MutableState) target, (String) context, (MutableState) viewModel, mutableState, viewContext);
        }
    }
}
