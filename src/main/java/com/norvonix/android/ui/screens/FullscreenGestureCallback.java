package com.norvonix.android.ui.screens;

import L.d0_2;
import L.g0_2;

public final class FullscreenGestureCallback implements B3.p_2 {
    public final d0_2 $scale;
    public final g0_2 $scaleX;
    public final int selector;

    public FullscreenGestureCallback(d0_2 scale, g0_2 scaleX, int selector) {
        this.selector = selector;
        this.$scale = scale;
        this.$scaleX = scaleX;
    }

    /**
     * Arguments arrive as two d0.c_2 offsets, then two Floats. Both Floats are unboxed, so a null
     * one throws NullPointerException.
     */
    @Override
    public final Object invoke(Object p, Object p2, Object p3, Object p4) {
        // Selector 0 is the bitmap viewer; any other value routes to the image viewer.
        switch (this.selector) {
            case 0:
                d0.c_2 panOffset = (d0.c_2) p;
                d0.c_2 offset = (d0.c_2) p2;
                float p32 = (Float) p3;
                float p42 = (Float) p4;
                return DetailScreenKt$FullscreenBitmapViewer$2$1$1.transformGesture(this.$scale, this.$scaleX, panOffset, offset, p32, p42);
            default:
                d0.c_2 panOffset2 = (d0.c_2) p;
                d0.c_2 offset2 = (d0.c_2) p2;
                float p33 = (Float) p3;
                float p43 = (Float) p4;
                return DetailScreenKt$FullscreenImageViewer$2$1$1.transformGesture(this.$scale, this.$scaleX, panOffset2, offset2, p33, p43);
        }
    }
}
