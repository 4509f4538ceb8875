package com.norvonix.android.lan;

import com.norvonix.shared.data.model.LanSyncMessage;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Two-argument callback that forwards to one of two LanSyncManager handlers. The handler is fixed
 * by caseIndex at construction.
 * 0 is the server's message received, any other value its connection removed.
 */
public final class LanSyncPairInvoker implements Function2<Object, Object, Unit> {
    public final LanSyncManager manager;

    public LanSyncPairInvoker(LanSyncManager manager, int caseIndex) {
        this.caseIndex = caseIndex;
        this.manager = manager;
    }

    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    @Override
    public final Unit invoke(Object first, Object second) {
        switch (caseIndex) {
            case 0:
                {
                    LanSyncMessage message = (LanSyncMessage) first;
                    String fromDeviceId = (String) second;
                    manager.onIncomingMessage(message, fromDeviceId);
                    return Unit.INSTANCE;
                }
            // Every caseIndex other than 0 lands here, so both arguments must then be Strings or
            // the casts throw.
            default:
                {
                    String remoteDeviceId = (String) first;
                    String remoteDeviceName = (String) second;
                    manager.onPeerDisconnectedEvent(remoteDeviceId, remoteDeviceName);
                    return Unit.INSTANCE;
                }
        }
    }
}
