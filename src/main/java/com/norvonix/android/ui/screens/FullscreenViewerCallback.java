package com.norvonix.android.ui.screens;

import L.d0_2;
import L.g0_2;

import e0.C_2;

public final class FullscreenViewerCallback implements B3.k_2 {
    public final d0_2 $scale;
    public final g0_2 $scaleX;
    public final int selector;

    /**
     * Shared by both fullscreen viewers. Selectors 0 and 1 belong to the bitmap viewer, 2 and
     * above to the image viewer.
     */
    public FullscreenViewerCallback(d0_2 scale, g0_2 scaleX, int selector) {
        this.selector = selector;
        this.$scale = scale;
        this.$scaleX = scaleX;
    }

    @Override
    public final Object invoke(Object p1) {
        // Layer selectors 0, 2 and 3 take a C_2 argument. Zoom toggles (1 and default) take a
        // d0.c_2 offset; the wrong kind throws ClassCastException.
        switch (this.selector) {
            case 0:
                g0_2 p2 = this.$scaleX;
                C_2 p3 = (C_2) p1;
                return DetailScreenKt$FullscreenBitmapViewer$2.applyGraphicsLayer(this.$scale, p2, p3);
            case 1:
                g0_2 mutableState = this.$scaleX;
                d0.c_2 offset = (d0.c_2) p1;
                return DetailScreenKt$FullscreenBitmapViewer$2$2$1.toggleZoom(this.$scale, mutableState, offset);
            case 2:
                g0_2 p22 = this.$scaleX;
                C_2 p32 = (C_2) p1;
                return DetailScreenKt$FullscreenImageViewer$2.applyZoomAndOffset(this.$scale, p22, p32);
            case 3:
                g0_2 p24 = this.$scaleX;
                C_2 p34 = (C_2) p1;
                return DetailScreenKt$FullscreenImageViewer$2.applyZoomAndOffsetLayer(this.$scale, p24, p34);
            default:
                g0_2 mutableState2 = this.$scaleX;
                d0.c_2 offset2 = (d0.c_2) p1;
                return DetailScreenKt$FullscreenImageViewer$2$2$1.toggleZoom(this.$scale, mutableState2, offset2);
        }
    }
}
