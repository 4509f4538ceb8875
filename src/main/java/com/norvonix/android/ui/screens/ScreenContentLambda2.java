package com.norvonix.android.ui.screens;

/** Composable body chosen by {@code selector}; the captured value's type depends on it. */
public final class ScreenContentLambda2 implements B3.n_2 {
    public final int selector;
    public final Object $captured;
    public final int $flags;

    /**
     * The captured value must match the selector: String for 0, B3.n_2 for 1, B3.a_2 otherwise. A
     * mismatch fails with ClassCastException only when invoked.
     */
    public ScreenContentLambda2(int flags, int selector, Object captured) {
        this.selector = selector;
        this.$captured = captured;
        this.$flags = flags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int selector = this.selector;
        L.n_2 composer = (L.n_2) p1;
        int changed = (Integer) p2;
        switch (selector) {
            case 0:
                return SettingsScreenKt.invokeSectionTitle((String) this.$captured, this.$flags, composer, changed);
            case 1:
                return SettingsScreenKt.invokeSettingsCard((B3.n_2) this.$captured, this.$flags, composer, changed);
            // Catches every other selector, so the captured value is then always cast to B3.a_2.
            default:
                return StorageManagementScreenKt.storageManagementScreenContent((B3.a_2) this.$captured, this.$flags, composer, changed);
        }
    }
}
