package com.norvonix.android.ui.screens;

import android.content.Context;

import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.platform.ClipboardManager;

import com.norvonix.android.lan.LanSyncDiagnostic;
import com.norvonix.android.ui.components.ClipboardCardData;
import com.norvonix.android.ui.viewmodel.ClipboardListState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ScreenDialogThunk implements Function0 {
    public final Object $onDismiss;
    public final Object $state;
    public final int selector;

    /**
     * Typed overload fixes selector 6, the dismissAndInvoke branch. Here state holds the action
     * and onDismiss holds the state.
     */
    public ScreenDialogThunk(Function0 state, MutableState onDismiss) {
        this.selector = 6;
        this.$state = state;
        this.$onDismiss = onDismiss;
    }

    /**
     * Generic overload with untyped values that invoke casts per selector. Each caller must pass
     * the pair its selector's branch expects.
     */
    public ScreenDialogThunk(Object onDismiss, int selector, Object state) {
        this.selector = selector;
        this.$onDismiss = onDismiss;
        this.$state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                DetailBottomSheetContentKt.invokeHideSheetAndShowDeleteConfirm((MutableState) this.$onDismiss, (MutableState) this.$state); return Unit.INSTANCE;
            case 1:
                HistoryScreenKt.copyToClipboard((Context) this.$onDismiss, ((ClipboardCardData) this.$state).getDisplayText()); return Unit.INSTANCE;
            case 2:
                return ((Function1<String, Unit>) this.$onDismiss).invoke(((ClipboardCardData) this.$state).getId());
            case 3:
                LanDetailContentKt.copyDiagnosticToClipboard((ClipboardManager) this.$onDismiss, (LanSyncDiagnostic) this.$state);
                return Unit.INSTANCE;
            case 4:
                return ((Function1) this.$onDismiss).invoke(((RetentionOption) this.$state).getDays());
            case 5:
                // The state is the list state collected from the view model; any other object
                // throws ClassCastException.
                State<ClipboardListState> p2 = (State<ClipboardListState>) this.$state;
                return HistoryScreenKt.isNearListEnd((LazyListState) this.$onDismiss, p2.getValue());
            default:
                ((MutableState) this.$onDismiss).setValue(false);
                return ((Function0) this.$state).invoke();
        }
    }
}
