package com.norvonix.android.ui.navigation;

import B3.a_2;

/**
 * Zero-argument callback whose result is always AppNavigationKt.noOpAction()'s.
 */
public final class AppNavigationProvider implements a_2 {
    @Override
    public final Object invoke() {
        return AppNavigationKt.noOpAction();
    }
}
