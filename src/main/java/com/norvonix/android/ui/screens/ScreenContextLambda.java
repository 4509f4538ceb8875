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
 * argument. Any other branch builds a web view and needs state, viewModelOrLoading and onItemClickOrError to be
 * MutableState and contextOrUrl to be a String.
 */
public final class ScreenContextLambda implements Function1<Object, Object> {
    public final int branch;
    public final State state;
    public final Object contextOrUrl;
    public final Object viewModelOrLoading;
    public final Object onItemClickOrError;

    public ScreenContextLambda(State state, Object contextOrUrl, Object viewModelOrLoading, Object onItemClickOrError, int branch) {
        this.branch = branch;
        this.state = state;
        this.contextOrUrl = contextOrUrl;
        this.viewModelOrLoading = viewModelOrLoading;
        this.onItemClickOrError = onItemClickOrError;
    }

    @Override // Function1
    @SuppressWarnings("unchecked")
    public final Object invoke(Object argument) {
        switch (this.branch) {
            case 0:
                FavoritesScreenKt.buildClipboardList((LazyListScope) argument, (State<FavoritesState>) state, (Context) contextOrUrl, (FavoritesViewModel) viewModelOrLoading, (Function1<String, Unit>) onItemClickOrError); return Unit.INSTANCE;
            default:
                // Here the Context comes from the argument, not from the contextOrUrl field, which
                // holds a String in this branch.
                MutableState loadError = (MutableState) onItemClickOrError;
                Context viewContext = (Context) argument;
                return DetailScreenKt.createWebView((MutableState) state, (String) contextOrUrl, (MutableState) viewModelOrLoading, loadError, viewContext);
        }
    }
}
