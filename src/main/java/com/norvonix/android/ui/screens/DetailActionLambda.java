package com.norvonix.android.ui.screens;

import L.g0_2;

import android.graphics.Bitmap;

import com.norvonix.android.lan.LanSyncDiagnostic;

public final class DetailActionLambda implements B3.n_2 {
    public final int $flags;
    public final Object $tmp0;
    public final Object $tmp1;
    public final int selector;

    /**
     * tmp0 and tmp1 types depend on the selector. Selector 0 takes String and g0_2; 1 takes String
     * and B3.a_2; 2 takes Bitmap and B3.a_2; any other takes LanSyncDiagnostic and B3.a_2.
     */
    public DetailActionLambda(int flags, int selector, Object tmp0, Object tmp1) {
        this.selector = selector;
        this.$tmp0 = tmp0;
        this.$tmp1 = tmp1;
        this.$flags = flags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int selector = this.selector;
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) p1;
        int changed = (Integer) p2;
        switch (selector) {
            case 0:
                DetailScreenKt.WebContent((String) this.$tmp0, (androidx.compose.runtime.MutableState) this.$tmp1, composer, this.$flags | 1); return kotlin.Unit.INSTANCE;
            case 1:
                DetailScreenKt.FullscreenImageViewer((String) this.$tmp0, (kotlin.jvm.functions.Function0) this.$tmp1, composer, this.$flags | 1); return kotlin.Unit.INSTANCE;
            case 2:
                DetailScreenKt.FullscreenBitmapViewer((Bitmap) this.$tmp0, (kotlin.jvm.functions.Function0) this.$tmp1, composer, this.$flags | 1); return kotlin.Unit.INSTANCE;
            default:
                return SettingsScreenKt.invokeLanDetailDialog((LanSyncDiagnostic) this.$tmp0, (B3.a_2) this.$tmp1, this.$flags, composer, changed);
        }
    }
}
