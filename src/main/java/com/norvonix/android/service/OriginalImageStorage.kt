package com.norvonix.android.service

import android.content.Context
import android.util.Log
import java.io.File

/**
 * Original image storage.
 * Stores full-quality originals as <fingerprint>.<format> files under app internal storage.
 */
object OriginalImageStorage {

    private const val TAG = "NorvoNix.OriginalImageStorage"
    private const val DIR_NAME = "images/originals"

    private fun getDir(context: Context): File {
        return File(context.filesDir, DIR_NAME).also { if (!it.exists()) it.mkdirs() }
    }

    /**
     * Save original image bytes; format is "png" or "jpeg" (stored as .jpg).
     * @return absolute path of saved file, or null on failure
     */
    fun save(context: Context, fingerprint: String, bytes: ByteArray, format: String): String? {
        return try {
            val ext = if (format == "jpeg") "jpg" else format
            val file = File(getDir(context), "$fingerprint.$ext")
            file.writeBytes(bytes)
            Log.d(TAG, "Saved original: ${file.absolutePath} (${bytes.size / 1024}KB)")
            file.absolutePath
        } catch (e: Exception) {
            Log.e(TAG, "Failed to save original for $fingerprint: ${e.message}")
            null
        }
    }

    /**
     * Get the file path of the original for a fingerprint, whatever its format, or null.
     */
    fun findPath(context: Context, fingerprint: String): String? {
        return getDir(context).listFiles()?.firstOrNull { it.nameWithoutExtension == fingerprint }?.absolutePath
    }

    /**
     * Check if an original exists for the given fingerprint.
     */
    fun exists(context: Context, fingerprint: String): Boolean = findPath(context, fingerprint) != null
}
