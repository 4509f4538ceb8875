package com.norvonix.android.ui.screens;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.geometry.Offset;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public final class FullscreenGestureCallback implements Function4 {
    public final MutableFloatState $scale;
    public final MutableState<Offset> $scaleX;
    public final int selector;

    public FullscreenGestureCallback(MutableFloatState scale, MutableState<Offset> scaleX, int selector) {
        this.selector = selector;
        this.$scale = scale;
        this.$scaleX = scaleX;
    }

    /**
     * Arguments arrive as two Offset values, then two Floats. Both Floats are unboxed, so a null
     * one throws NullPointerException.
     */
    @Override
    public final Object invoke(Object p, Object p2, Object p3, Object p4) {
        // Selector 0 is the bitmap viewer; any other value routes to the image viewer.
        switch (this.selector) {
            case 0:
                Offset panOffset = (Offset) p;
                Offset offset = (Offset) p2;
                float p32 = (Float) p3;
                float p42 = (Float) p4;
                DetailScreenKt.transformGesture(this.$scale, this.$scaleX, panOffset, offset, p32, p42); return Unit.INSTANCE;
            default:
                Offset panOffset2 = (Offset) p;
                Offset offset2 = (Offset) p2;
                float p33 = (Float) p3;
                float p43 = (Float) p4;
                DetailScreenKt.transformGesture(this.$scale, this.$scaleX, panOffset2, offset2, p33, p43); return Unit.INSTANCE;
        }
    }
}
