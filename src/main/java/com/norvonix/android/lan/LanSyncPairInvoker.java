package com.norvonix.android.lan;

import B3.n_2;

import com.norvonix.shared.data.model.LanSyncMessage;

/**
 * Two-argument callback that forwards to one of two LanSyncManager handlers. The handler is fixed
 * by caseIndex at construction.
 */
public final class LanSyncPairInvoker implements n_2 {
    public final LanSyncManager manager;

    public LanSyncPairInvoker(LanSyncManager manager, int caseIndex) {
        this.caseIndex = caseIndex;
        this.manager = manager;
    }

    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (caseIndex) {
            case 0:
                {
                    LanSyncMessage msg = (LanSyncMessage) p0;
                    String from = (String) p1;
                    return LanSyncManager.onMessageReceived(manager, msg, from);
                }
            // Every caseIndex other than 0 lands here, so both arguments must then be Strings or
            // the casts throw.
            default:
                {
                    String p = (String) p0;
                    String s = (String) p1;
                    return LanSyncManager.onTextReceived(manager, p, s);
                }
        }
    }
}
