package com.norvonix.android.ui.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Action with no captures. Selector 0 retries LAN sync; 1 and 2 are LoginScreen's default callbacks,
 * and they and every other selector do nothing.
 */
public final class NoArgScreenThunk implements Function0 {
    public final int selector;

    public NoArgScreenThunk(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                SettingsScreenContentKt.retryLanSync();
                return Unit.INSTANCE;
            case 1:
                return Unit.INSTANCE;
            case 2:
                return Unit.INSTANCE;
            case 3:
                return Unit.INSTANCE;
            case 4:
                return Unit.INSTANCE;
            case 5:
                return Unit.INSTANCE;
            // Selector 6 and above, and negatives, all do nothing too.
            default:
                return Unit.INSTANCE;
        }
    }
}
