package com.norvonix.android.ui.screens;

import android.content.SharedPreferences;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CallbackToggleListener implements Function1 {
    public final MutableState $enabled;
    public final Object $onRefreshCloudDevicesIfEnabled;
    public final SharedPreferences $prefs;
    public final int selector;

    /**
     * Toggle overload for selectors 0 and 1: a B3.k_2 refresh callback plus a Boolean argument at
     * invoke. Passing 2 here would cast that callback to g0_2.
     */
    public CallbackToggleListener(SharedPreferences prefs, Function1 onRefreshCloudDevicesIfEnabled, MutableState enabled, int selector) {
        this.selector = selector;
        this.$prefs = prefs;
        this.$onRefreshCloudDevicesIfEnabled = onRefreshCloudDevicesIfEnabled;
        this.$enabled = enabled;
    }

    /**
     * Retention overload fixes selector 2 and stores a second g0_2 in
     * onRefreshCloudDevicesIfEnabled. The default branch casts it back.
     */
    public CallbackToggleListener(SharedPreferences prefs, MutableState enabled, MutableState otherState) {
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
                    SettingsToggleContentKt.onServiceToggled(this.$prefs, (Function1) this.$onRefreshCloudDevicesIfEnabled, this.$enabled, z);
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    boolean z = (Boolean) p1;
                    SettingsToggleContentKt.onCloudPullToggled(this.$prefs, (Function1) this.$onRefreshCloudDevicesIfEnabled, this.$enabled, z);
                    return Unit.INSTANCE;
                }
            default:
                {
                    // In this branch the argument is an Integer index, not a Boolean. Null throws
                    // NullPointerException on unboxing.
                    int index = (Integer) p1;
                    SettingsScreenKt.saveRetentionDays(this.$prefs, this.$enabled, (MutableState) this.$onRefreshCloudDevicesIfEnabled, index);
                    return Unit.INSTANCE;
                }
        }
    }
}
