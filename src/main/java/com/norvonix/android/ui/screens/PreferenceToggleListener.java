/*
 * Switch callback that routes a Boolean checked value, along with captured SharedPreferences and
 * an enabled state, to one of four preference handlers chosen by the selector.
 */
package com.norvonix.android.ui.screens;

import android.content.SharedPreferences;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PreferenceToggleListener implements Function1 {
    public final MutableState enabled;
    public final SharedPreferences prefs;
    public final int selector;

    public PreferenceToggleListener(SharedPreferences prefs, MutableState enabled, int selector) {
        this.selector = selector;
        this.prefs = prefs;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke(Object argument) {
        // The argument is unboxed before the switch, so a null or non-Boolean argument fails with
        // NullPointerException or ClassCastException whatever the selector.
        boolean checked = (Boolean) argument;
        switch (this.selector) {
            case 0:
                SettingsToggleContentKt.onCloudPushToggled(this.prefs, this.enabled, checked);
                return Unit.INSTANCE;
            case 1:
                SettingsToggleContentKt.onAutoReadClipboardToggled(this.prefs, this.enabled, checked);
                return Unit.INSTANCE;
            case 2:
                SettingsToggleContentKt.onSyncImagesToggled(this.prefs, this.enabled, checked);
                return Unit.INSTANCE;
            // Selector 3 and any other unmatched value, negatives included, go to the
            // notification-sync handler.
            default:
                SettingsToggleContentKt.onSyncNotificationToggled(this.prefs, this.enabled, checked);
                return Unit.INSTANCE;
        }
    }
}
