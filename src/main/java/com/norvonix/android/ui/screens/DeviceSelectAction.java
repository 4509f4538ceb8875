/*
 * Zero-argument action over two captured states. Selector 0 opens a clipboard card in a browser
 * using a Context. Every other selector writes two captured Strings into the two states.
 */
package com.norvonix.android.ui.screens;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import com.norvonix.android.ui.components.ClipboardCardData;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DeviceSelectAction implements Function0 {
    public final Object contextOrDeviceName;
    public final MutableState secondState;
    public final Object cardOrDeviceId;
    public final MutableState firstState;
    public final int selector;

    /**
     * For selector 0, cardOrDeviceId must hold a ClipboardCardData and contextOrDeviceName a
     * Context. For any other selector both must be Strings.
     */
    public DeviceSelectAction(Object cardOrDeviceId, Object contextOrDeviceName, MutableState firstState, MutableState secondState, int selector) {
        this.selector = selector;
        this.cardOrDeviceId = cardOrDeviceId;
        this.contextOrDeviceName = contextOrDeviceName;
        this.firstState = firstState;
        this.secondState = secondState;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                DetailBottomSheetContentKt.onOpenInBrowserClick((ClipboardCardData) this.cardOrDeviceId, (Context) this.contextOrDeviceName, this.firstState, this.secondState); return Unit.INSTANCE;
            default:
                // The id goes into firstState before the name goes into secondState, so swapping
                // the states at construction stores each value in the other slot. A null passes
                // the String cast and is stored as null.
                this.firstState.setValue((String) this.cardOrDeviceId);
                this.secondState.setValue((String) this.contextOrDeviceName);
                return Unit.INSTANCE;
        }
    }
}
