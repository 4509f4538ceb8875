package com.norvonix.android.ui.screens;

import L.c1_2;
import L.g0_2;

import android.content.Context;

import com.norvonix.android.lan.LanSyncDiagnostic;
import com.norvonix.android.ui.components.ClipboardCardData;

import t.z_2;

import x0.d0_2;

public final class ScreenDialogThunk implements B3.a_2 {
    public final Object $onDismiss;
    public final Object $state;
    public final int selector;

    /**
     * Typed overload fixes selector 6, the dismissAndInvoke branch. Here state holds the action
     * and onDismiss holds the state.
     */
    public ScreenDialogThunk(B3.a_2 state, g0_2 onDismiss) {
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
                return DetailScreenKt$DetailScreen$10.hideSheetAndShowDeleteConfirm((g0_2) this.$onDismiss, (g0_2) this.$state);
            case 1:
                return HistoryScreenKt$ListContent$1$1$1$1.copyCardText((Context) this.$onDismiss, (ClipboardCardData) this.$state);
            case 2:
                return HistoryScreenKt$ListContent$1$1$1$1.clickCard((B3.k_2) this.$onDismiss, (ClipboardCardData) this.$state);
            case 3:
                return SettingsScreenKt$LanDetailDialog$2.copyDiagnosticToClipboard((d0_2) this.$onDismiss, (LanSyncDiagnostic) this.$state);
            case 4:
                return SettingsScreenKt$RetentionDaysPicker$2.selectRetentionOption((B3.k_2) this.$onDismiss, (RetentionOption) this.$state);
            case 5:
                // The state must be both a c1_2 and a g0_2; an object that is only one of them
                // throws ClassCastException.
                g0_2 p2 = (g0_2) (c1_2) this.$state;
                return HistoryScreenKt.shouldLoadMore((z_2) this.$onDismiss, p2);
            default:
                return SettingsScreenKt.dismissAndInvoke((B3.a_2) this.$state, (g0_2) this.$onDismiss);
        }
    }
}
