/*
 * Runnable that removes the service's clipboard observer when caseIndex is 0 and adds it for any
 * other value.
 */
package com.norvonix.android.service;

public final class ClipboardServiceTask implements Runnable {
    public final ClipboardForegroundService service;

    public ClipboardServiceTask(ClipboardForegroundService service, int caseIndex) {
        this.caseIndex = caseIndex;
        this.service = service;
    }

    // which of the wrapped calls run() makes
    public final int caseIndex;

    @Override
    public final void run() {
        switch (caseIndex) {
            case 0:
                {
                    service.removeClipboardObserver();
                }
                break;
            // Any caseIndex other than 0, negative values included, lands here and adds the
            // observer.
            default:
                {
                    service.addClipboardObserver();
                }
                break;
        }
    }
}
