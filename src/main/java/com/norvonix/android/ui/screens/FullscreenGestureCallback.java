/*
 * Forwards each transform gesture's centroid, pan, zoom and rotation, unchanged, to
 * transformGesture together with the captured scale and offset states.
 */
package com.norvonix.android.ui.screens;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.geometry.Offset;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public final class FullscreenGestureCallback implements Function4 {
    public final MutableFloatState scale;
    public final MutableState<Offset> offset;
    public final int selector;

    public FullscreenGestureCallback(MutableFloatState scale, MutableState<Offset> offset, int selector) {
        this.selector = selector;
        this.scale = scale;
        this.offset = offset;
    }

    /**
     * Arguments arrive as two Offset values, then two Floats. Both Floats are unboxed, so a null
     * one throws NullPointerException.
     */
    @Override
    public final Object invoke(Object centroid, Object pan, Object zoom, Object rotation) {
        // Both branches make the identical call, so every selector value, negatives included,
        // behaves the same.
        switch (this.selector) {
            case 0:
                // A centroid or pan that is not an Offset throws ClassCastException before
                // transformGesture is entered.
                DetailScreenKt.transformGesture(this.scale, this.offset, (Offset) centroid, (Offset) pan, (Float) zoom, (Float) rotation); return Unit.INSTANCE;
            default:
                DetailScreenKt.transformGesture(this.scale, this.offset, (Offset) centroid, (Offset) pan, (Float) zoom, (Float) rotation); return Unit.INSTANCE;
        }
    }
}
