/*
 * Decodes an entire byte array, from offset 0 to its full length, into a Bitmap, or null if
 * undecodable.
 */
package com.norvonix.android.ui.screens

import android.graphics.Bitmap
import android.graphics.BitmapFactory

internal suspend fun decodeImageBytes(bytes: ByteArray): Bitmap? {
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}
