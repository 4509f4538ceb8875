package com.norvonix.android.ui.screens;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import com.norvonix.android.ui.components.ClipboardCardData;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineScope;

public final class DetailCopyThunk implements Function0 {
    public final Object $clipboardManager;
    public final MutableState $clipboardSyncStatus;
    public final Object $contextOrState;
    public final CoroutineScope $scope;
    public final MutableState $showBottomSheet;
    public final int selector;

    /**
     * Sync overload fixes selector 1. Here clipboardManager and contextOrState hold g0_2 states,
     * which the default branch casts back.
     */
    public DetailCopyThunk(CoroutineScope scope, MutableState showBottomSheet, MutableState clipboardSyncStatus, MutableState clipboardManager, MutableState contextOrState) {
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
    public DetailCopyThunk(ClipboardCardData clipboardManager, CoroutineScope scope, Context contextOrState, MutableState showBottomSheet, MutableState clipboardSyncStatus) {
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
                MutableState mutableState = (MutableState) this.$clipboardManager;
                // Argument order: scope, showBottomSheet, clipboardSyncStatus, then the state
                // held in clipboardManager; contextOrState is not read on this path.
                SettingsScreenKt.launchUpdateCheck(this.$scope, this.$showBottomSheet, this.$clipboardSyncStatus, mutableState);
                return Unit.INSTANCE;
        }
    }
}
