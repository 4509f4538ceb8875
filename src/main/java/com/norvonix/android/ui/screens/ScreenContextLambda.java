package com.norvonix.android.ui.screens;

import L.MutableState;
import L.c1_2;

import android.content.Context;

import com.norvonix.android.ui.viewmodel.FavoritesViewModel;

import t.s_2;

/**
 * The meaning of each field changes with branch. Branch 0 builds the favorites list from a scope
 * argument. Any other branch builds a web view and needs target, viewModel and onClick to be
 * MutableState and context to be a String.
 */
public final class ScreenContextLambda implements B3.Function1 {
    public final int branch;
    public final c1_2 target;
    public final Object context;
    public final Object viewModel;
    public final Object onClick;

    public ScreenContextLambda(c1_2 target, Object context, Object viewModel, Object onClick, int branch) {
        this.branch = branch;
        this.target = target;
        this.context = context;
        this.viewModel = viewModel;
        this.onClick = onClick;
    }

    @Override // B3.Function1
    public final Object invoke(Object argument) {
        switch (this.branch) {
            case 0:
                B3.Function1 function1 = (B3.Function1) onClick;
                s_2 scope = (s_2) argument;
                return FavoritesScreenKt$FavoritesScreen$4$3.buildClipboardList(target, (Context) context, (FavoritesViewModel) viewModel, function1, scope);
            default:
                // Here the Context comes from the argument, not from the context field, which
                // holds a String in this branch.
                MutableState mutableState = (MutableState) onClick;
                Context viewContext = (Context) argument;
                return DetailScreenKt.createWebView((MutableState) target, (String) context, (MutableState) viewModel, mutableState, viewContext);
        }
    }
}
