/*
 * One-argument callback over a captured scale and offset pair that either applies them to a
 * graphics layer or toggles zoom on a tap, depending on the selector. The argument's type is set
 * by the selector, so an instance must be built with the selector that matches the callback slot
 * it fills.
 */
package com.norvonix.android.ui.screens;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.graphics.GraphicsLayerScope;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FullscreenViewerCallback implements Function1<Object, Unit> {
    public final MutableFloatState scale;
    public final MutableState<Offset> offset;
    public final int selector;

    public FullscreenViewerCallback(MutableFloatState scale, MutableState<Offset> offset, int selector) {
        this.selector = selector;
        this.scale = scale;
        this.offset = offset;
    }

    @Override
    public final Unit invoke(Object argument) {
        // Layer selectors 0, 2 and 3 take a GraphicsLayerScope argument. Zoom toggles (1 and default) take
        // an Offset; the wrong kind throws ClassCastException.
        switch (this.selector) {
            case 0:
                // Selectors 0, 2 and 3 make identical calls with the scope passed straight
                // through.
                DetailScreenKt.applyZoomAndOffset(this.scale, this.offset, (GraphicsLayerScope) argument); return Unit.INSTANCE;
            case 1:
                // The tap position is cast, so a wrong type still fails here. toggleZoom receives
                // only the two states, not where the tap landed.
                Offset bitmapTapOffset = (Offset) argument;
                DetailScreenKt.toggleZoom(this.scale, this.offset); return Unit.INSTANCE;
            case 2:
                DetailScreenKt.applyZoomAndOffset(this.scale, this.offset, (GraphicsLayerScope) argument); return Unit.INSTANCE;
            case 3:
                DetailScreenKt.applyZoomAndOffset(this.scale, this.offset, (GraphicsLayerScope) argument); return Unit.INSTANCE;
            default:
                Offset imageTapOffset = (Offset) argument;
                DetailScreenKt.toggleZoom(this.scale, this.offset); return Unit.INSTANCE;
        }
    }
}
