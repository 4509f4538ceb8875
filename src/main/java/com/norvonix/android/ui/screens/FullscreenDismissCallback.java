package com.norvonix.android.ui.screens;

import androidx.compose.ui.geometry.Offset;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class FullscreenDismissCallback implements Function1 {
    public final int selector;
    public final Function0<Unit> $url;

    /**
     * url is the viewer's onDismiss, called on a tap wherever it lands. Selector 0 targets the bitmap
     * viewer, otherwise the image viewer.
     */
    public FullscreenDismissCallback(int selector, Function0<Unit> url) {
        this.selector = selector;
        this.$url = url;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (this.selector) {
            case 0:
                return this.$url.invoke();
            default:
                return this.$url.invoke();
        }
    }
}
