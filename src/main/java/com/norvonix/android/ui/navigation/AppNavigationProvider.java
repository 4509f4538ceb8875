package com.norvonix.android.ui.navigation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Zero-argument callback that does nothing: the default of MainScaffold's onUnpair.
 */
public final class AppNavigationProvider implements Function0 {
    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}
