package com.norvonix.android.ui.screens;

import android.content.Context;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.platform.ClipboardManager;

import com.norvonix.android.lan.LanSyncDiagnostic;
import com.norvonix.android.ui.components.ClipboardCardData;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import t.z_2;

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
                return DetailScreenKt$DetailScreen$10.hideSheetAndShowDeleteConfirm((MutableState) this.$onDismiss, (MutableState) this.$state);
            case 1:
                return HistoryScreenKt$ListContent$1$1$1$1.copyCardText((Context) this.$onDismiss, (ClipboardCardData) this.$state);
            case 2:
                return HistoryScreenKt$ListContent$1$1$1$1.clickCard((Function1) this.$onDismiss, (ClipboardCardData) this.$state);
            case 3:
                LanDetailContentKt.copyDiagnosticToClipboard((ClipboardManager) this.$onDismiss, (LanSyncDiagnostic) this.$state);
                return Unit.INSTANCE;
            case 4:
                return ((Function1) this.$onDismiss).invoke(((RetentionOption) this.$state).getDays());
            case 5:
                // The state must be both a c1_2 and a g0_2; an object that is only one of them
                // throws ClassCastException.
                MutableState p2 = (MutableState) (State) this.$state;
                return HistoryScreenKt.shouldLoadMore((z_2) this.$onDismiss, p2);
            default:
                ((MutableState) this.$onDismiss).setValue(false);
                return ((Function0) this.$state).invoke();
        }
    }
}
