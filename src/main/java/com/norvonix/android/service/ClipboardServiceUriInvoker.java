package com.norvonix.android.service;

import B3.n_2;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Both branches take the same Bitmap and Uri pair. caseIndex 0 handles it as a screenshot, and any
 * other value as a clipboard image.
 */
public final class ClipboardServiceUriInvoker implements n_2 {
    public final ClipboardForegroundService service;

    public ClipboardServiceUriInvoker(ClipboardForegroundService service, int caseIndex) {
        this.caseIndex = caseIndex;
        this.service = service;
    }

    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (caseIndex) {
            case 0:
                {
                    Bitmap b = (Bitmap) p0;
                    Uri uri = (Uri) p1;
                    return ClipboardForegroundService.handleScreenshot(service, b, uri);
                }
            default:
                {
                    Bitmap b = (Bitmap) p0;
                    Uri uri = (Uri) p1;
                    return ClipboardForegroundService.handleClipboardImage(service, b, uri);
                }
        }
    }
}
