/*
 * Looks up the locally kept original image for a card, keyed by the card's fingerprint and using
 * the application instance as context.
 */
package com.norvonix.android.ui.screens

import com.norvonix.android.NorvoNixApplication
import com.norvonix.android.service.OriginalImageStorage
import com.norvonix.android.ui.components.ClipboardCardData

internal suspend fun findCachedPath(data: ClipboardCardData): String? {
    return OriginalImageStorage.findPath(NorvoNixApplication.instance, data.fingerprint)
}
