package com.norvonix.android.ui.screens;

import L.g0_2;

import android.content.SharedPreferences;

/**
 * Boolean preference toggle bound to the shared preferences and one state. Selector 3 and above,
 * and negatives, mean sync notification.
 */
public final class PreferenceToggleListener implements B3.k_2 {
    public final g0_2 $enabled;
    public final SharedPreferences $prefs;
    public final int selector;

    public PreferenceToggleListener(SharedPreferences prefs, g0_2 enabled, int selector) {
        this.selector = selector;
        this.$prefs = prefs;
        this.$enabled = enabled;
    }

    @Override
    public final Object invoke(Object p1) {
        int p = this.selector;
        // Unboxed before the switch, so every selector needs a non-null Boolean argument.
        boolean z = (Boolean) p1;
        switch (p) {
            case 0:
                return SettingsScreenKt$SettingsScreen$5$2.onCloudPushToggled(this.$prefs, this.$enabled, z);
            case 1:
                return SettingsScreenKt$SettingsScreen$5$2.onAutoReadClipboardToggled(this.$prefs, this.$enabled, z);
            case 2:
                return SettingsScreenKt$SettingsScreen$5$2.onSyncImagesToggled(this.$prefs, this.$enabled, z);
            default:
                return SettingsScreenKt$SettingsScreen$5$2.onSyncNotificationToggled(this.$prefs, this.$enabled, z);
        }
    }
}
