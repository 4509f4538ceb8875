package com.norvonix.android.ui.screens;

import androidx.compose.foundation.lazy.LazyListState;

public final class ScreenActionThunk implements B3.a_2 {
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
                return SettingsScreenKt$SettingsScreen$5$1.runPairingAction((B3.a_2) this.$action);
            case 1:
                return ((kotlin.jvm.functions.Function0<?>) this.$action).invoke(); // a viewer's onDismissRequest
            case 2:
                return ((kotlin.jvm.functions.Function0<?>) this.$action).invoke(); // a viewer's close button
            case 3:
                return SettingsScreenKt.invokeDismissAction((B3.a_2) this.$action);
            case 4:
                return SettingsScreenKt.invokeAction((B3.a_2) this.$action);
            // Fallback for every other selector. An action that is not a LazyListState throws
            // ClassCastException here.
            default:
                return HistoryScreenKt.isListAtTop((LazyListState) this.$action);
        }
    }
}
