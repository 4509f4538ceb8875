package com.norvonix.android.ui.screens;

import L.g0_2;

import android.content.Context;

import com.norvonix.android.ui.components.ClipboardCardData;

public final class DeviceSelectAction implements B3.a_2 {
    public final Object $clipboardManager;
    public final g0_2 $deleting;
    public final Object $showBottomSheet;
    public final g0_2 $showDeleteConfirm;
    public final int selector;

    /**
     * For selector 0, showBottomSheet must hold a ClipboardCardData and clipboardManager a
     * Context. For any other selector both must be Strings.
     */
    public DeviceSelectAction(Object showBottomSheet, Object clipboardManager, g0_2 showDeleteConfirm, g0_2 deleting, int selector) {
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
                g0_2 p22 = this.$showDeleteConfirm;
                g0_2 p32 = this.$deleting;
                // The two states keep the same argument positions as in the browser branch, so one
                // instance layout serves both callees.
                return SettingsScreenKt$FullSyncDeviceAndRangePicker$4.selectDevice((String) this.$showBottomSheet, (String) this.$clipboardManager, p22, p32);
        }
    }
}
