package com.norvonix.android.ui.screens

/**
 * Returns null when the bytes are not a decodable image, including empty input.
 */
internal suspend fun decodeImageBytes(bytes: ByteArray): android.graphics.Bitmap? {
    return android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}
