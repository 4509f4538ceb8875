package com.norvonix.android.ui.screens;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.graphics.GraphicsLayerScope;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FullscreenViewerCallback implements Function1<Object, Unit> {
    public final MutableFloatState $scale;
    public final MutableState<Offset> $scaleX;
    public final int selector;

    /**
     * Shared by both fullscreen viewers. Selectors 0 and 1 belong to the bitmap viewer, 2 and
     * above to the image viewer.
     */
    public FullscreenViewerCallback(MutableFloatState scale, MutableState<Offset> scaleX, int selector) {
        this.selector = selector;
        this.$scale = scale;
        this.$scaleX = scaleX;
    }

    @Override
    public final Unit invoke(Object p1) {
        // Layer selectors 0, 2 and 3 take a GraphicsLayerScope argument. Zoom toggles (1 and default) take
        // an Offset; the wrong kind throws ClassCastException.
        switch (this.selector) {
            case 0:
                MutableState<Offset> p2 = this.$scaleX;
                GraphicsLayerScope p3 = (GraphicsLayerScope) p1;
                DetailScreenKt.applyZoomAndOffset(this.$scale, p2, p3); return Unit.INSTANCE;
            case 1:
                MutableState<Offset> mutableState = this.$scaleX;
                Offset offset = (Offset) p1;
                DetailScreenKt.toggleZoom(this.$scale, mutableState); return Unit.INSTANCE;
            case 2:
                MutableState<Offset> p22 = this.$scaleX;
                GraphicsLayerScope p32 = (GraphicsLayerScope) p1;
                DetailScreenKt.applyZoomAndOffset(this.$scale, p22, p32); return Unit.INSTANCE;
            case 3:
                MutableState<Offset> p24 = this.$scaleX;
                GraphicsLayerScope p34 = (GraphicsLayerScope) p1;
                DetailScreenKt.applyZoomAndOffset(this.$scale, p24, p34); return Unit.INSTANCE;
            default:
                MutableState<Offset> mutableState2 = this.$scaleX;
                Offset offset2 = (Offset) p1;
                DetailScreenKt.toggleZoom(this.$scale, mutableState2); return Unit.INSTANCE;
        }
    }
}
