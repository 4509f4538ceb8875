/*
 * Two-argument callback that passes a bitmap and its Uri to one of two service handlers, chosen by
 * caseIndex at construction: 0 for screenshots and any other value for clipboard images.
 */
package com.norvonix.android.service;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import android.graphics.Bitmap;
import android.net.Uri;

public final class ClipboardServiceUriInvoker implements Function2<Bitmap, Uri, Unit> {
    public final ClipboardForegroundService service;

    public ClipboardServiceUriInvoker(ClipboardForegroundService service, int caseIndex) {
        this.caseIndex = caseIndex;
        this.service = service;
    }

    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    @Override
    public final Unit invoke(Bitmap bitmap, Uri uri) {
        // Both handlers receive the same bitmap and Uri unchanged, and invoke returns Unit in both
        // branches.
        switch (caseIndex) {
            case 0:
                {
                    service.handleScreenshot(bitmap, uri); return Unit.INSTANCE;
                }
            default:
                {
                    service.handleClipboardImage(bitmap, uri); return Unit.INSTANCE;
                }
        }
    }
}
