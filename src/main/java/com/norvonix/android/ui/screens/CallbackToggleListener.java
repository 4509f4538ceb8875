package com.norvonix.android.ui.screens;

import L.g0_2;

import android.content.SharedPreferences;

public final class CallbackToggleListener implements B3.k_2 {
    public final g0_2 $enabled;
    public final Object $onRefreshCloudDevicesIfEnabled;
    public final SharedPreferences $prefs;
    public final int selector;

    /**
     * Toggle overload for selectors 0 and 1: a B3.k_2 refresh callback plus a Boolean argument at
     * invoke. Passing 2 here would cast that callback to g0_2.
     */
    public CallbackToggleListener(SharedPreferences prefs, B3.k_2 onRefreshCloudDevicesIfEnabled, g0_2 enabled, int selector) {
        this.selector = selector;
        this.$prefs = prefs;
        this.$onRefreshCloudDevicesIfEnabled = onRefreshCloudDevicesIfEnabled;
        this.$enabled = enabled;
    }

    /**
     * Retention overload fixes selector 2 and stores a second g0_2 in
     * onRefreshCloudDevicesIfEnabled. The default branch casts it back.
     */
    public CallbackToggleListener(SharedPreferences prefs, g0_2 enabled, g0_2 otherState) {
        this.selector = 2;
        this.$prefs = prefs;
        this.$enabled = enabled;
        this.$onRefreshCloudDevicesIfEnabled = otherState;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (this.selector) {
            case 0:
                {
                    boolean z = (Boolean) p1;
                    return SettingsScreenKt$SettingsScreen$5$2.onServiceToggled(this.$prefs, (B3.k_2) this.$onRefreshCloudDevicesIfEnabled, this.$enabled, z);
                }
            case 1:
                {
                    boolean z = (Boolean) p1;
                    return SettingsScreenKt$SettingsScreen$5$2.onCloudPullToggled(this.$prefs, (B3.k_2) this.$onRefreshCloudDevicesIfEnabled, this.$enabled, z);
                }
            default:
                {
                    // In this branch the argument is an Integer index, not a Boolean. Null throws
                    // NullPointerException on unboxing.
                    int index = (Integer) p1;
                    return SettingsScreenKt.saveRetentionDays(this.$prefs, this.$enabled, (g0_2) this.$onRefreshCloudDevicesIfEnabled, index);
                }
        }
    }
}
