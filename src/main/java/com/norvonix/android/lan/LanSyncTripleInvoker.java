package com.norvonix.android.lan;

import B3.o_2;

import com.norvonix.shared.data.model.LanSyncMessage;

/**
 * Three-argument callback routing to LanSyncManager's data handlers. With caseIndex 0 the first
 * argument is a String header; with any other value it is a LanSyncMessage.
 */
public final class LanSyncTripleInvoker implements o_2 {
    public final LanSyncManager manager;

    public LanSyncTripleInvoker(LanSyncManager manager, int caseIndex) {
        this.caseIndex = caseIndex;
        this.manager = manager;
    }

    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    /**
     * Argument order is fixed: header or message, then the byte body, then the sender. A swap
     * fails the casts with ClassCastException.
     */
    @Override
    public final Object invoke(Object p0, Object p1, Object p2) {
        switch (caseIndex) {
            case 0:
                {
                    String h = (String) p0;
                    byte[] body = (byte[]) p1;
                    String from = (String) p2;
                    return LanSyncManager.onDataReceived(manager, h, body, from);
                }
            default:
                {
                    LanSyncMessage msg = (LanSyncMessage) p0;
                    byte[] body = (byte[]) p1;
                    String from = (String) p2;
                    return LanSyncManager.onMessageDataReceived(manager, msg, body, from);
                }
        }
    }
}
