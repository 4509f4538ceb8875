package com.norvonix.android.lan;

import com.norvonix.shared.data.model.LanSyncMessage;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Three-argument callback routing to LanSyncManager's data handlers. With caseIndex 0 the first
 * argument is a String header; with any other value it is a LanSyncMessage.
 * 0 is the server's image data, its header the image fingerprint; any other value its full-sync data.
 */
public final class LanSyncTripleInvoker implements Function3<Object, Object, Object, Unit> {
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
    public final Unit invoke(Object headerObject, Object bodyObject, Object senderObject) {
        switch (caseIndex) {
            case 0:
                {
                    String fingerprint = (String) headerObject;
                    byte[] body = (byte[]) bodyObject;
                    String fromDeviceId = (String) senderObject;
                    manager.onLanImageReceived(fingerprint, body, fromDeviceId);
                    return Unit.INSTANCE;
                }
            default:
                {
                    LanSyncMessage message = (LanSyncMessage) headerObject;
                    byte[] body = (byte[]) bodyObject;
                    String fromDeviceId = (String) senderObject;
                    manager.onFullSyncGzipReceived(message, body, fromDeviceId);
                    return Unit.INSTANCE;
                }
        }
    }
}
