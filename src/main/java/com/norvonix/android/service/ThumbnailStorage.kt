package com.norvonix.android.service

import android.content.Context
import android.util.Base64
import android.util.Log
import java.io.File

/**
 * Thumbnail storage.
 * Stores thumbnails as JPG files under app internal storage.
 */
object ThumbnailStorage {

    private const val TAG = "NorvoNix.ThumbnailStorage"
    private const val DIR_NAME = "images/thumbnails"

    private fun getDir(context: Context): File {
        // Creates the directory on first use. The result of mkdirs is ignored, so a failure shows
        // up later as a write error.
        return File(context.filesDir, DIR_NAME).also { if (!it.exists()) it.mkdirs() }
    }

    /**
     * Check if a thumbnail already exists for the given fingerprint.
     */
    fun exists(context: Context, fingerprint: String): Boolean {
        return File(getDir(context), "$fingerprint.jpg").exists()
    }

    /**
     * Get the file path for a thumbnail by fingerprint.
     */
    fun getPath(context: Context, fingerprint: String): String {
        return File(getDir(context), "$fingerprint.jpg").absolutePath
    }

    /**
     * Save a base64 data URI thumbnail to local file.
     * @return absolute path of saved file, or null on failure
     */
    fun save(context: Context, fingerprint: String, base64DataUri: String): String? {
        return try {
            // Accepts either a data URI or bare base64. Everything after the first "base64," is
            // decoded, so "data:image/jpeg;base64,AAAA" becomes "AAAA".
            val base64Part = if (base64DataUri.contains("base64,")) {
                base64DataUri.substringAfter("base64,")
            } else {
                base64DataUri
            }
            // Invalid base64 throws here and ends up as a null return.
            val bytes = Base64.decode(base64Part, Base64.DEFAULT)
            val file = File(getDir(context), "$fingerprint.jpg")
            // Overwrites any existing thumbnail with the same fingerprint. The bytes are not
            // checked to be JPEG.
            file.writeBytes(bytes)
            Log.d(TAG, "Saved thumbnail: ${file.absolutePath} (${bytes.size / 1024}KB)")
            file.absolutePath
        } catch (e: Exception) {
            Log.e(TAG, "Failed to save thumbnail for $fingerprint: ${e.message}")
            null
        }
    }
}
