package com.norvonix.android.ui.screens;

import android.content.SharedPreferences;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CallbackToggleListener implements Function1 {
    public final MutableState state;
    public final Object onToggle;
    public final SharedPreferences prefs;
    public final int selector;

    /**
     * Toggle overload for selectors 0 and 1: a Function1 toggle callback plus a Boolean argument at
     * invoke. Passing 2 here would cast that callback to MutableState.
     */
    public CallbackToggleListener(SharedPreferences prefs, Function1 onToggle, MutableState state, int selector) {
        this.selector = selector;
        this.prefs = prefs;
        this.onToggle = onToggle;
        this.state = state;
    }

    /**
     * Retention overload fixes selector 2 and stores a second MutableState in
     * onToggle. The default branch casts it back.
     */
    public CallbackToggleListener(SharedPreferences prefs, MutableState retentionDays, MutableState showRetentionPicker) {
        this.selector = 2;
        this.prefs = prefs;
        this.state = retentionDays;
        this.onToggle = showRetentionPicker;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (this.selector) {
            case 0:
                {
                    boolean checked = (Boolean) argument;
                    SettingsToggleContentKt.onServiceToggled(this.prefs, (Function1) this.onToggle, this.state, checked);
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    boolean checked = (Boolean) argument;
                    SettingsToggleContentKt.onCloudPullToggled(this.prefs, (Function1) this.onToggle, this.state, checked);
                    return Unit.INSTANCE;
                }
            default:
                {
                    // In this branch the argument is the Integer days, not a Boolean. Null throws
                    // NullPointerException on unboxing.
                    int days = (Integer) argument;
                    SettingsScreenKt.saveRetentionDays(this.prefs, this.state, (MutableState) this.onToggle, days);
                    return Unit.INSTANCE;
                }
        }
    }
}
