package com.norvonix.android.ui.screens;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import com.norvonix.android.ui.components.ClipboardCardData;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DeviceSelectAction implements Function0 {
    public final Object $clipboardManager;
    public final MutableState $deleting;
    public final Object $showBottomSheet;
    public final MutableState $showDeleteConfirm;
    public final int selector;

    /**
     * For selector 0, showBottomSheet must hold a ClipboardCardData and clipboardManager a
     * Context. For any other selector both must be Strings.
     */
    public DeviceSelectAction(Object showBottomSheet, Object clipboardManager, MutableState showDeleteConfirm, MutableState deleting, int selector) {
        this.selector = selector;
        this.$showBottomSheet = showBottomSheet;
        this.$clipboardManager = clipboardManager;
        this.$showDeleteConfirm = showDeleteConfirm;
        this.$deleting = deleting;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                androidx.compose.runtime.MutableState p2 = this.$showDeleteConfirm;
                androidx.compose.runtime.MutableState p3 = this.$deleting;
                DetailBottomSheetContentKt.invokeOnOpenInBrowserClick((ClipboardCardData) this.$showBottomSheet, (Context) this.$clipboardManager, p2, p3); return kotlin.Unit.INSTANCE;
            default:
                MutableState p22 = this.$showDeleteConfirm;
                MutableState p32 = this.$deleting;
                // The two states keep the same argument positions as in the browser branch, so one
                // instance layout serves both callees.
                p22.setValue((String) this.$showBottomSheet);
                p32.setValue((String) this.$clipboardManager);
                return Unit.INSTANCE;
        }
    }
}
