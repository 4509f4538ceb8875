package com.norvonix.android.ui.screens;

public final class FullscreenDismissCallback implements B3.k_2 {
    public final int selector;
    public final B3.a_2 $url;

    /**
     * url is a B3.a_2 handed to runDismiss with the tap offset. Selector 0 targets the bitmap
     * viewer, otherwise the image viewer.
     */
    public FullscreenDismissCallback(int selector, B3.a_2 url) {
        this.selector = selector;
        this.$url = url;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (this.selector) {
            case 0:
                return DetailScreenKt$FullscreenBitmapViewer$2$2$1.runDismiss(this.$url, (d0.c_2) p1);
            default:
                return DetailScreenKt$FullscreenImageViewer$2$2$1.runDismiss(this.$url, (d0.c_2) p1);
        }
    }
}
