package com.norvonix.android.ui.screens;

import androidx.compose.foundation.lazy.LazyListState;

import kotlin.jvm.functions.Function0;

public final class ScreenActionThunk implements Function0 {
    public final int selector;
    public final Object action;

    /**
     * The action's type must match the selector: Function0 for 0 to 4, LazyListState for any other value.
     */
    public ScreenActionThunk(int selector, Object action) {
        this.selector = selector;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return ((Function0) this.action).invoke();
            case 1:
                return ((Function0) this.action).invoke(); // a viewer's onDismissRequest
            case 2:
                return ((Function0) this.action).invoke(); // a viewer's close button
            case 3:
                return ((Function0) this.action).invoke();
            case 4:
                return ((Function0) this.action).invoke();
            // Fallback for every other selector. An action that is not a LazyListState throws
            // ClassCastException here.
            default:
                return HistoryScreenKt.isListAtTop((LazyListState) this.action);
        }
    }
}
