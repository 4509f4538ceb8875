package com.norvonix.android.ui.screens;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/** Composable body chosen by {@code selector}; the captured value's type depends on it. */
public final class SettingsContentLambda implements Function2 {
    public final int selector;
    public final Object captured;
    public final int flags;

    /**
     * The captured value must match the selector: String for 0, Function2 for 1, Function0 otherwise. A
     * mismatch fails with ClassCastException only when invoked.
     */
    public SettingsContentLambda(int flags, int selector, Object captured) {
        this.selector = selector;
        this.captured = captured;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        Composer composer = (Composer) composerObject;
        switch (this.selector) {
            case 0:
                SettingsScreenKt.SectionTitle((String) this.captured, composer, this.flags | 1);
                return Unit.INSTANCE;
            case 1:
                SettingsScreenKt.SettingsCard((Function2) this.captured, composer, this.flags | 1);
                return Unit.INSTANCE;
            // Catches every other selector, so the captured value is then always cast to Function0.
            default:
                StorageManagementScreenKt.StorageManagementScreen((Function0) this.captured, composer, this.flags | 1);
                return Unit.INSTANCE;
        }
    }
}
