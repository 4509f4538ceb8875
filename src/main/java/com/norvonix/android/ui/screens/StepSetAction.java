package com.norvonix.android.ui.screens;

import L.g0_2;

/** State-updating action on a single captured state, chosen by {@code selector}. */
public final class StepSetAction implements B3.a_2 {
    public final g0_2 $expanded;
    public final int selector;

    /**
     * Selector comes first and the state second here, unlike the other state actions in this
     * package, which take the selector last.
     */
    public StepSetAction(int selector, g0_2 expanded) {
        this.selector = selector;
        this.$expanded = expanded;
    }

    @Override
    public final Object invoke() {
        // Selectors are plain ints fixed at construction, so renumbering a case changes what every
        // existing instance does. Selector 8 and the default both dismiss the clear-all confirm,
        // through different helpers.
        switch (this.selector) {
            case 0:
                DetailScreenContentKt.showBottomSheet(this.$expanded); return kotlin.Unit.INSTANCE;
            case 1:
                this.$expanded.setValue(false); return kotlin.Unit.INSTANCE;
            case 2:
                return SettingsScreenKt$FullSyncDeviceAndRangePicker$1.advanceStep(this.$expanded);
            case 3:
                return SettingsScreenKt$FullSyncDeviceAndRangePicker$2.resetStep(this.$expanded);
            case 4:
                return SettingsScreenKt$SettingsScreen$14.dismissNoUpdateDialog(this.$expanded);
            case 5:
                return SettingsScreenKt$SettingsScreen$5$1.openFullSyncDialog(this.$expanded);
            case 6:
                return SettingsScreenKt$SettingsScreen$5$1.openLanDetailDialog(this.$expanded);
            case 7:
                return StorageManagementScreenKt$StorageManagementScreen$2$2$3.showClearAllConfirm(this.$expanded);
            case 8:
                return StorageManagementScreenKt$StorageManagementScreen$5.dismissClearAllConfirm(this.$expanded);
            case 9:
                this.$expanded.setValue(false); return kotlin.Unit.INSTANCE;
            case 10:
                this.$expanded.setValue(false); return kotlin.Unit.INSTANCE;
            case 11:
                android.webkit.WebView webView = (android.webkit.WebView) this.$expanded.getValue(); if (webView != null) webView.goBack(); return kotlin.Unit.INSTANCE;
            case 12:
                this.$expanded.setValue(false); return kotlin.Unit.INSTANCE;
            case 13:
                this.$expanded.setValue(false); return kotlin.Unit.INSTANCE;
            case 14:
                this.$expanded.setValue(true); return kotlin.Unit.INSTANCE;
            case 15:
                return SettingsScreenKt.clearUpdateInfo(this.$expanded);
            case 16:
                return SettingsScreenKt.clearDialogFlag(this.$expanded);
            case 17:
                return SettingsScreenKt.clearFlagFalse(this.$expanded);
            case 18:
                return SettingsScreenKt.setToggleTrue(this.$expanded);
            case 19:
                return SettingsScreenKt.setFlagTrue(this.$expanded);
            case 20:
                return SettingsScreenKt.clearDeviceDialogFlag(this.$expanded);
            case 21:
                return SettingsScreenKt.clearDismissFlag(this.$expanded);
            case 22:
                return SettingsScreenKt.clearConfirmFlag(this.$expanded);
            // Any value outside 0 to 22, including negatives, lands here.
            default:
                return StorageManagementScreenKt.dismissClearAllConfirm(this.$expanded);
        }
    }
}
