/*
 * Decodes a local original image into a Bitmap.
 */
package com.norvonix.android.ui.screens

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

internal suspend fun loadLocalBitmap(localOriginalPath: String): Bitmap? {
    // A missing file gives null without attempting a decode; an undecodable file also yields null.
    return if (File(localOriginalPath).exists()) {
        BitmapFactory.decodeFile(localOriginalPath)
    } else null
}
