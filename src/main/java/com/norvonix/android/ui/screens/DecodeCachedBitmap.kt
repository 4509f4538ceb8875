package com.norvonix.android.ui.screens

/**
 * No existence check here; decodeFile returns null for a missing or unreadable file.
 */
internal suspend fun decodeCachedBitmap(cachedPath: String): android.graphics.Bitmap? {
    return android.graphics.BitmapFactory.decodeFile(cachedPath)
}
