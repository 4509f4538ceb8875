/*
 * Saves image bytes as a card's original, keyed by its fingerprint.
 */
package com.norvonix.android.ui.screens

import com.norvonix.android.NorvoNixApplication
import com.norvonix.android.service.OriginalImageStorage
import com.norvonix.android.ui.components.ClipboardCardData

internal suspend fun saveImageBytes(data: ClipboardCardData, bytes: ByteArray): String? {
    // The format is always passed as jpeg here, whatever the bytes actually contain.
    return OriginalImageStorage.save(NorvoNixApplication.instance, data.fingerprint, bytes, "jpeg")
}
