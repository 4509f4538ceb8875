package com.norvonix.android.ui.screens;

import android.content.Context;

import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.runtime.MutableState;

import com.norvonix.android.ui.components.ClipboardCardData;
import com.norvonix.android.ui.viewmodel.ClipboardViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class RangeConfirmAction implements Function0 {
    public final Object other;
    public final Object subject;
    public final Object state;
    public final int selector;

    /**
     * Fixes selector 3. subject is the Function2 passed as onConfirm, and the states reach
     * it as state, then other.
     */
    public RangeConfirmAction(Function2 onConfirm, MutableState selectedDeviceId, MutableState selectedDays) {
        this.selector = 3;
        this.subject = onConfirm;
        this.state = selectedDeviceId;
        this.other = selectedDays;
    }

    /**
     * Fixes selector 1: the scope goes in other and the card in subject for toggleFavorite.
     */
    public RangeConfirmAction(CoroutineScope scope, ClipboardCardData card, MutableState itemState) {
        this.selector = 1;
        this.other = scope;
        this.subject = card;
        this.state = itemState;
    }

    /**
     * Generic overload for selectors 0 and 2. Parameter order is subject, other,
     * state, unlike both typed overloads.
     */
    public RangeConfirmAction(Object subject, Object other, Object state, int selector) {
        this.selector = selector;
        this.subject = subject;
        this.other = other;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                Context context = (Context) this.other;
                DetailScreenContentKt.copyToClipboard((ClipboardCardData) this.subject, context, (MutableState) this.state); return Unit.INSTANCE;
            case 1:
                ClipboardCardData card = (ClipboardCardData) this.subject;
                DetailScreenContentKt.toggleFavorite((CoroutineScope) this.other, card, (MutableState) this.state); return Unit.INSTANCE;
            case 2:
                // For selector 2, state holds a LazyListState rather than a MutableState, and subject
                // holds the ClipboardViewModel.
                HistoryScreenKt.dismissNewItemHintAction((ClipboardViewModel) this.subject, (CoroutineScope) this.other, (LazyListState) this.state); return Unit.INSTANCE;
            default:
                return ((Function2) this.subject).invoke(((MutableState) this.state).getValue(), ((MutableState) this.other).getValue());
        }
    }
}
