package com.norvonix.android.ui.screens;

import android.content.Context;

import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.runtime.MutableState;

import com.norvonix.android.ui.components.ClipboardCardData;
import com.norvonix.android.ui.viewmodel.ClipboardViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class RangeConfirmAction implements Function0 {
    public final Object $onAction;
    public final Object $onLoadFile;
    public final Object $promptForAddon;
    public final int selector;

    /**
     * Fixes selector 3. onLoadFile is the B3.n_2 passed to confirmSelection, and the states reach
     * it as promptForAddon, then onAction.
     */
    public RangeConfirmAction(Function2 onLoadFile, MutableState promptForAddon, MutableState onAction) {
        this.selector = 3;
        this.$onLoadFile = onLoadFile;
        this.$promptForAddon = promptForAddon;
        this.$onAction = onAction;
    }

    /**
     * Fixes selector 1: the scope goes in onAction and the card in onLoadFile for toggleFavorite.
     */
    public RangeConfirmAction(CoroutineScope onAction, ClipboardCardData onLoadFile, MutableState promptForAddon) {
        this.selector = 1;
        this.$onAction = onAction;
        this.$onLoadFile = onLoadFile;
        this.$promptForAddon = promptForAddon;
    }

    /**
     * Generic overload for selectors 0 and 2. Parameter order is onLoadFile, onAction,
     * promptForAddon, unlike both typed overloads.
     */
    public RangeConfirmAction(Object onLoadFile, Object onAction, Object promptForAddon, int selector) {
        this.selector = selector;
        this.$onLoadFile = onLoadFile;
        this.$onAction = onAction;
        this.$promptForAddon = promptForAddon;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                Context p2 = (Context) this.$onAction;
                androidx.compose.runtime.MutableState p3 = (androidx.compose.runtime.MutableState) this.$promptForAddon;
                DetailScreenContentKt.copyToClipboard((ClipboardCardData) this.$onLoadFile, p2, p3); return kotlin.Unit.INSTANCE;
            case 1:
                ClipboardCardData p22 = (ClipboardCardData) this.$onLoadFile;
                androidx.compose.runtime.MutableState p32 = (androidx.compose.runtime.MutableState) this.$promptForAddon;
                DetailScreenContentKt.toggleFavorite((CoroutineScope) this.$onAction, p22, p32); return kotlin.Unit.INSTANCE;
            case 2:
                CoroutineScope p23 = (CoroutineScope) this.$onAction;
                // For selector 2, promptForAddon holds a LazyListState rather than a state, and onLoadFile
                // holds the ClipboardViewModel.
                LazyListState p33 = (LazyListState) this.$promptForAddon;
                HistoryScreenKt.dismissNewItemHintAction((ClipboardViewModel) this.$onLoadFile, p23, p33); return kotlin.Unit.INSTANCE;
            default:
                MutableState p24 = (MutableState) this.$promptForAddon;
                MutableState p34 = (MutableState) this.$onAction;
                return ((Function2) this.$onLoadFile).invoke(p24.getValue(), p34.getValue());
        }
    }
}
