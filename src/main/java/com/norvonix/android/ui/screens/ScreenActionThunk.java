package com.norvonix.android.ui.screens;

<<<<<<< HEAD
import kotlin.jvm.functions.Function0;

import t.z_2;
=======
import androidx.compose.foundation.lazy.LazyListState;
>>>>>>> main

public final class ScreenActionThunk implements Function0 {
    public final int selector;
    public final Object $action;

    /**
     * The action's type must match the selector: B3.a_2 for 0 to 4, LazyListState for any other value.
     */
    public ScreenActionThunk(int selector, Object action) {
        this.selector = selector;
        this.$action = action;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return ((Function0) this.$action).invoke();
            case 1:
                return DetailScreenKt.invokeFullscreenDismiss((Function0) this.$action);
            case 2:
                return DetailScreenKt.invokeCallback((Function0) this.$action);
            case 3:
                return ((Function0) this.$action).invoke();
            case 4:
<<<<<<< HEAD
                return ((Function0) this.$action).invoke();
            // Fallback for every other selector. An action that is not a z_2 throws
=======
                return SettingsScreenKt.invokeAction((B3.a_2) this.$action);
            // Fallback for every other selector. An action that is not a LazyListState throws
>>>>>>> main
            // ClassCastException here.
            default:
                return HistoryScreenKt.isListAtTop((LazyListState) this.$action);
        }
    }
}
