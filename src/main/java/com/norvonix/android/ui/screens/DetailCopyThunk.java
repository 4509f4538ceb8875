package com.norvonix.android.ui.screens;

import L.g0_2;

import X4.A_2;

import android.content.Context;

import com.norvonix.android.ui.components.ClipboardCardData;

public final class DetailCopyThunk implements B3.a_2 {
    public final Object $clipboardManager;
    public final g0_2 $clipboardSyncStatus;
    public final Object $contextOrState;
    public final A_2 $scope;
    public final g0_2 $showBottomSheet;
    public final int selector;

    /**
     * Sync overload fixes selector 1. Here clipboardManager and contextOrState hold g0_2 states,
     * which the default branch casts back.
     */
    public DetailCopyThunk(A_2 scope, g0_2 showBottomSheet, g0_2 clipboardSyncStatus, g0_2 clipboardManager, g0_2 contextOrState) {
        this.selector = 1;
        this.$scope = scope;
        this.$showBottomSheet = showBottomSheet;
        this.$clipboardSyncStatus = clipboardSyncStatus;
        this.$clipboardManager = clipboardManager;
        this.$contextOrState = contextOrState;
    }

    /**
     * Share overload fixes selector 0, with the card in clipboardManager and a Context in
     * contextOrState.
     */
    public DetailCopyThunk(ClipboardCardData clipboardManager, A_2 scope, Context contextOrState, g0_2 showBottomSheet, g0_2 clipboardSyncStatus) {
        this.selector = 0;
        this.$clipboardManager = clipboardManager;
        this.$scope = scope;
        this.$contextOrState = contextOrState;
        this.$showBottomSheet = showBottomSheet;
        this.$clipboardSyncStatus = clipboardSyncStatus;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                androidx.compose.runtime.MutableState p1 = this.$showBottomSheet;
                androidx.compose.runtime.MutableState p2 = this.$clipboardSyncStatus;
                DetailBottomSheetContentKt.invokeOnShareClick((ClipboardCardData) this.$clipboardManager, this.$scope, (Context) this.$contextOrState, p1, p2); return kotlin.Unit.INSTANCE;
            default:
                g0_2 mutableState = (g0_2) this.$clipboardManager;
                g0_2 p4 = (g0_2) this.$contextOrState;
                // Argument order: scope, showBottomSheet, clipboardSyncStatus, then the states
                // held in clipboardManager and contextOrState.
                return SettingsScreenKt.launchSyncIfIdle(this.$scope, this.$showBottomSheet, this.$clipboardSyncStatus, mutableState, p4);
        }
    }
}
