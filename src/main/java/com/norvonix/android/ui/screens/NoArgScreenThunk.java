package com.norvonix.android.ui.screens;

/**
 * Action with no captures. Selector 0 retries LAN sync; 1 to 5 call named no-op helpers.
 */
public final class NoArgScreenThunk implements B3.a_2 {
    public final int selector;

    public NoArgScreenThunk(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return SettingsScreenKt$SettingsScreen$5$1.retryLanSync();
            case 1:
                return LoginScreenKt.noOpCallback();
            case 2:
                return LoginScreenKt.noOpAction();
            case 3:
                return SettingsScreenKt.noOpDismissAction();
            case 4:
                return SettingsScreenKt.noOpStatusAction();
            case 5:
                return SettingsScreenKt.noOpRowAction();
            // Selector 6 and above, and negatives, all reach noOpSettingsAction.
            default:
                return SettingsScreenKt.noOpSettingsAction();
        }
    }
}
