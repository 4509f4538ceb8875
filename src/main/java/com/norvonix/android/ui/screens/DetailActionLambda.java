package com.norvonix.android.ui.screens;

import android.graphics.Bitmap;

import androidx.compose.runtime.MutableState;

import com.norvonix.android.lan.LanSyncDiagnostic;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class DetailActionLambda implements Function2 {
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
                SettingsScreenKt.LanDetailDialog((LanSyncDiagnostic) this.$tmp0, (Function0) this.$tmp1, composer, this.$flags | 1);
                return Unit.INSTANCE;
        }
    }
}
