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
    public final Unit invoke(Object p0, Object p1) {
        switch (caseIndex) {
            case 0:
                {
                    LanSyncMessage msg = (LanSyncMessage) p0;
                    String from = (String) p1;
                    manager.onIncomingMessage(msg, from);
                    return Unit.INSTANCE;
                }
            // Every caseIndex other than 0 lands here, so both arguments must then be Strings or
            // the casts throw.
            default:
                {
                    String p = (String) p0;
                    String s = (String) p1;
                    manager.onPeerDisconnectedEvent(p, s);
                    return Unit.INSTANCE;
                }
        }
    }
}
