package com.norvonix.android.ui.screens;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import com.norvonix.android.ui.components.ClipboardCardData;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineScope;

public final class DetailCopyThunk implements Function0 {
    public final Object cardOrState;
    public final MutableState secondState;
    public final Object contextOrState;
    public final CoroutineScope scope;
    public final MutableState firstState;
    public final int selector;

    /**
     * Update overload fixes selector 1. Here cardOrState and contextOrState hold MutableState values,
     * which the default branch casts back.
     */
    public DetailCopyThunk(CoroutineScope scope, MutableState isCheckingUpdate, MutableState updateInfo, MutableState showNoUpdateDialog, MutableState contextOrState) {
        this.selector = 1;
        this.scope = scope;
        this.firstState = isCheckingUpdate;
        this.secondState = updateInfo;
        this.cardOrState = showNoUpdateDialog;
        this.contextOrState = contextOrState;
    }

    /**
     * Share overload fixes selector 0, with the card in cardOrState and a Context in
     * contextOrState.
     */
    public DetailCopyThunk(ClipboardCardData card, CoroutineScope scope, Context context, MutableState showBottomSheet, MutableState fullText) {
        this.selector = 0;
        this.cardOrState = card;
        this.scope = scope;
        this.contextOrState = context;
        this.firstState = showBottomSheet;
        this.secondState = fullText;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                DetailBottomSheetContentKt.onShareClick((ClipboardCardData) this.cardOrState, this.scope, (Context) this.contextOrState, this.firstState, this.secondState); return Unit.INSTANCE;
            default:
                // Argument order: scope, isCheckingUpdate, updateInfo, then showNoUpdateDialog
                // held in cardOrState; contextOrState is not read on this path.
                SettingsScreenKt.launchUpdateCheck(this.scope, this.firstState, this.secondState, (MutableState) this.cardOrState);
                return Unit.INSTANCE;
        }
    }
}
