package com.norvonix.android.ui.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class FullscreenDismissCallback implements Function1 {
    public final int selector;
    public final Function0<Unit> onDismiss;

    /**
     * onDismiss is the viewer's own, called on a tap wherever it lands. Selector 0 targets the bitmap
     * viewer, otherwise the image viewer.
     */
    public FullscreenDismissCallback(int selector, Function0<Unit> onDismiss) {
        this.selector = selector;
        this.onDismiss = onDismiss;
    }

    @Override
    public final Object invoke(Object tapOffset) {
        switch (this.selector) {
            case 0:
                return this.onDismiss.invoke();
            default:
                return this.onDismiss.invoke();
        }
    }
}
