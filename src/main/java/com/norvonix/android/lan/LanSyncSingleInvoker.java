package com.norvonix.android.lan;

import B3.k_2;

/**
 * One-argument callback with four targets: 0 is port ready, 1 is peer found, 2 is peer id, and any
 * other value is port changed.
 */
public final class LanSyncSingleInvoker implements k_2 {
    public final LanSyncManager manager;

    public LanSyncSingleInvoker(LanSyncManager manager, int caseIndex) {
        this.caseIndex = caseIndex;
        this.manager = manager;
    }

    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    @Override
    public final Object invoke(Object p0) {
        switch (caseIndex) {
            case 0:
                {
                    // Unboxing throws NullPointerException if the port arrives as null, and the
                    // default branch does the same.
                    int port = ((Integer) p0).intValue();
                    return LanSyncManager.onPortReady(manager, port);
                }
            case 1:
                {
                    PeerInfo peer = (PeerInfo) p0;
                    return LanSyncManager.onPeerFound(manager, peer);
                }
            case 2:
                {
                    String id = (String) p0;
                    return LanSyncManager.onPeerIdReceived(manager, id);
                }
            default:
                {
                    int port = ((Integer) p0).intValue();
                    return LanSyncManager.onPortChanged(manager, port);
                }
        }
    }
}
