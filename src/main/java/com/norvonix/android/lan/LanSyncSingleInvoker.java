package com.norvonix.android.lan;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * One-argument callback with four targets: 0 is the server's connection count, 1 is peer found,
 * 2 is peer lost (its service name), and any other value is discovery failed (its error code).
 */
public final class LanSyncSingleInvoker implements Function1<Object, Unit> {
    public final LanSyncManager manager;

    public LanSyncSingleInvoker(LanSyncManager manager, int caseIndex) {
        this.caseIndex = caseIndex;
        this.manager = manager;
    }

    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    @Override
    public final Unit invoke(Object argument) {
        switch (caseIndex) {
            case 0:
                {
                    // Unboxing throws NullPointerException if the count arrives as null, and the
                    // default branch does the same.
                    int count = ((Integer) argument).intValue();
                    manager.onConnectedPeerCountChanged(count);
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    PeerInfo peer = (PeerInfo) argument;
                    manager.onPeerDiscoveredEvent(peer);
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    String serviceName = (String) argument;
                    manager.onPeerLostEvent(serviceName);
                    return Unit.INSTANCE;
                }
            default:
                {
                    int errorCode = ((Integer) argument).intValue();
                    manager.onDiscoveryError(errorCode);
                    return Unit.INSTANCE;
                }
        }
    }
}
