/*
 * Saves a downloaded image as a card's original, choosing the format from the storage path's
 * suffix.
 */
package com.norvonix.android.ui.screens

import com.norvonix.android.NorvoNixApplication
import com.norvonix.android.service.OriginalImageStorage
import com.norvonix.android.ui.components.ClipboardCardData

internal suspend fun saveImageWithExtension(storagePath: String, data: ClipboardCardData, bytes: ByteArray): String? {
    // Case-sensitive suffix check: "x/a.png" gives png, while "x/a.PNG" or "x/a.webp" fall back to
    // jpeg.
    val format = if (storagePath.endsWith(".png")) "png" else "jpeg"
    return OriginalImageStorage.save(NorvoNixApplication.instance, data.fingerprint, bytes, format)
}
