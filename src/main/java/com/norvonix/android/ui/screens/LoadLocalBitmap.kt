package com.norvonix.android.ui.screens

import java.io.File

internal suspend fun loadLocalBitmap(localOriginalPath: String): android.graphics.Bitmap? {
    // A missing file gives null; an existing but undecodable file also gives null.
    return if (File(localOriginalPath).exists()) {
        android.graphics.BitmapFactory.decodeFile(localOriginalPath)
    } else null
}
