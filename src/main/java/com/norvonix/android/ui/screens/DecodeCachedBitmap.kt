/*
 * Decodes the image file at a path into a Bitmap, or null on failure.
 */
package com.norvonix.android.ui.screens

import android.graphics.Bitmap
import android.graphics.BitmapFactory

internal suspend fun decodeCachedBitmap(cachedPath: String): Bitmap? {
    return BitmapFactory.decodeFile(cachedPath)
}
