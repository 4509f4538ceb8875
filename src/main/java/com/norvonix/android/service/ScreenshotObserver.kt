/*
 * Watches the device's external image collection and hands each new screenshot to a callback as a
 * bitmap together with its content URI. Every change notification is debounced on the main
 * handler, then handled on an IO coroutine that reads the newest MediaStore row and checks it
 * against the last handled ID, a path pattern list and an age window. A matching image is loaded,
 * reduced by ImageUtils and passed to onScreenshotDetected on the main thread. register must come
 * before any detection happens, and unregister stops further notifications.
 */
package com.norvonix.android.service

import android.content.ContentResolver
import android.content.ContentUris
import android.database.ContentObserver
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Screenshot observer using MediaStore ContentObserver.
 *
 * Strategy: Listen for external image content changes, then query for the newest image.
 * If it is within the recent window and from a screenshot path, load and dispatch it.
 */
class ScreenshotObserver(
    private val contentResolver: ContentResolver,
    private val mainHandler: Handler,
    private val serviceScope: CoroutineScope,
    private val onScreenshotDetected: (bitmap: Bitmap, contentUri: Uri) -> Unit
) {
    companion object {
        private const val TAG = "NorvoNix.Screenshot"

        /**
         * Each pattern is matched as a case-insensitive substring of the image's DATA path, and a
         * single match is enough: "/storage/emulated/0/Pictures/Screenshots/IMG_1.png" passes
         * through "screenshots" even though the file name has no match.
         */
        private val SCREENSHOT_PATH_PATTERNS = listOf(
            "screenshots",     // Dir: storage/emulated/0/Pictures/Screenshots/
            "screenshot",      // File: Screenshot_xxx.jpg
            "screen_capture",  // File: Screen_capture_xxxx.png
            "截屏",            // Chinese variant
            "截图"             // Chinese variant
        )

        /**
         * Age is measured against DATE_ADDED in whole seconds, and the check uses >=, so an image
         * 59s old passes and one 60s old is rejected.
         */
        private const val SCREENSHOT_TIME_WINDOW_SEC = 60L
        /**
         * A burst of onChange calls closer together than this delay leads to a single query, which
         * runs 300 ms after the last call in the burst.
         */
        private const val SCREENSHOT_DEBOUNCE_MS = 300L
    }

    /**
     * Holds the registered instance so that unregister can remove that same object; it is null
     * when nothing is registered.
     */
    private var observer: ContentObserver? = null

    /**
     * ID of the last image accepted for dispatch, or -1 before the first one; a newest row
     * carrying this ID is skipped.
     */
    private var lastScreenshotMediaId: Long = -1

    var lastScreenshotFingerprint: String? = null

    /**
     * Stops a second load from starting while one is still in progress; the flag is written from
     * IO coroutines, hence the volatile.
     */
    @Volatile
    private var isProcessingScreenshot = false

    /**
     * Last debounce task that was scheduled; each new change replaces it after removing the
     * previous one from the handler.
     */
    private var pendingScreenshotRunnable: Runnable? = null

    fun register() {
        val obs = object : ContentObserver(mainHandler) {
            // Runs on mainHandler's thread because the observer was constructed with that handler.
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                Log.d(TAG, "MediaStore onChange: uri=$uri, selfChange=$selfChange")

                pendingScreenshotRunnable?.let { mainHandler.removeCallbacks(it) }

                pendingScreenshotRunnable = Runnable {
                    serviceScope.launch(Dispatchers.IO) {
                        handleLatestScreenshot()
                    }
                }
                mainHandler.postDelayed(pendingScreenshotRunnable!!, SCREENSHOT_DEBOUNCE_MS)
            }
        }

        // The true flag also delivers changes made to individual item URIs under the collection,
        // not only to the collection URI itself.
        contentResolver.registerContentObserver(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, obs
        )
        observer = obs

        Log.i(TAG, "Screenshot observer registered on ${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}")

        // This startup query is used only for logging; its result does not feed into detection or
        // into lastScreenshotMediaId.
        serviceScope.launch(Dispatchers.IO) {
            try {
                val cursor = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED),
                    null, null, "${MediaStore.Images.Media.DATE_ADDED} DESC"
                )
                if (cursor == null) {
                    Log.w(TAG, "🔍 Diagnostic: MediaStore query returned NULL cursor (permission denied?)")
                    return@launch
                }
                cursor.use {
                    Log.i(TAG, "🔍 Diagnostic: MediaStore query returned ${it.count} rows")
                    if (it.moveToFirst()) {
                        Log.i(TAG, "🔍 Diagnostic: latest image ID=${it.getLong(it.getColumnIndexOrThrow(MediaStore.Images.Media._ID))}, path=${it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))}, dateAdded=${it.getLong(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED))}")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "🔍 Diagnostic: MediaStore query failed: ${e.message}", e)
            }
        }
    }

    fun unregister() {
        // Removes a debounce task that is scheduled but has not fired yet; a coroutine that has
        // already been launched still runs to completion.
        pendingScreenshotRunnable?.let { mainHandler.removeCallbacks(it) }
        observer?.let {
            contentResolver.unregisterContentObserver(it)
            observer = null
            Log.d(TAG, "Screenshot observer unregistered")
        }
    }

    /**
     * Look up the latest image and process it if it is a recent screenshot.
     */
    private suspend fun handleLatestScreenshot() {
        try {
            Log.d(TAG, "handleLatestScreenshot: querying MediaStore for latest image...")
            val latest = queryLatestImage() ?: run {
                Log.w(TAG, "handleLatestScreenshot: query returned no results (permission issue?)")
                return
            }
            val (id, path, dateAddedSec) = latest
            Log.d(TAG, "handleLatestScreenshot: latest image ID=$id, path=$path, dateAdded=$dateAddedSec")

            // Several notifications for the same image, such as an insert followed by an update,
            // end here once the first one has been accepted.
            if (id == lastScreenshotMediaId) {
                Log.d(TAG, "handleLatestScreenshot: duplicate media ID=$id, skip")
                return
            }

            // Is this path a screenshot?
            val isScreenshot = SCREENSHOT_PATH_PATTERNS.any { pattern ->
                path.contains(pattern, ignoreCase = true)
            }
            if (!isScreenshot) {
                Log.d(TAG, "handleLatestScreenshot: path not match screenshot patterns: $path")
                return
            }

            // Example: with nowSec = 1000 and dateAddedSec = 970, ageSec = 30, which is under 60,
            // so the image is dispatched.
            val nowSec = System.currentTimeMillis() / 1000
            val ageSec = nowSec - dateAddedSec
            if (ageSec >= SCREENSHOT_TIME_WINDOW_SEC) {
                Log.d(TAG, "handleLatestScreenshot: too old (${ageSec}s ago): $path")
                return
            }

            Log.i(TAG, "📸 Screenshot detected: $path (ID=$id, ${ageSec}s ago)")
            // The ID is recorded before loading, so if the bitmap fails to load, later
            // notifications for the same image are still skipped.
            lastScreenshotMediaId = id

            val contentUri = ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id
            )
            loadAndDispatch(contentUri)
        } catch (e: Exception) {
            Log.e(TAG, "handleLatestScreenshot: error: ${e.message}", e)
        }
    }

    private suspend fun loadAndDispatch(contentUri: Uri) {
        if (isProcessingScreenshot) {
            Log.w(TAG, "loadAndDispatch: already processing another screenshot, skip")
            return
        }
        // The finally block clears this flag on every exit, including the early return on a null
        // bitmap.
        isProcessingScreenshot = true
        try {
            Log.d(TAG, "loadAndDispatch: loading bitmap from $contentUri")
            val rawBitmap = ImageUtils.loadBitmapFromContentUri(contentResolver, contentUri)
            if (rawBitmap == null) {
                Log.e(TAG, "loadAndDispatch: failed to load bitmap from $contentUri")
                return
            }
            val safeBitmap = ImageUtils.ensureSafeSize(rawBitmap)
            Log.i(TAG, "📸 Screenshot loaded: ${safeBitmap.width}x${safeBitmap.height}, dispatching to saver...")
            // The callback runs on the main thread, and this coroutine suspends until it returns,
            // so the processing flag stays set for the whole callback.
            withContext(Dispatchers.Main) {
                onScreenshotDetected(safeBitmap, contentUri)
            }
            Log.i(TAG, "📸 Screenshot dispatched to saver successfully")
        } catch (e: Exception) {
            Log.e(TAG, "loadAndDispatch: error: ${e.message}", e)
        } finally {
            isProcessingScreenshot = false
        }
    }

    /**
     * Query the latest external image row from MediaStore.
     * @return (id, path, dateAdded in seconds), or null if unavailable
     */
    private fun queryLatestImage(): Triple<Long, String, Long>? {
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED
        )
        // The DATE_ADDED DESC ordering puts the newest image first, and only that first row is
        // read.
        val cursor = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            null,
            null,
            "${MediaStore.Images.Media.DATE_ADDED} DESC"
        )
        if (cursor == null) {
            Log.w(TAG, "queryLatestImage: cursor is NULL (permission denied?)")
            return null
        }
        // use closes the cursor on every path; return@use null makes the whole function return
        // null to handleLatestScreenshot.
        return cursor.use {
            if (!it.moveToFirst()) {
                Log.w(TAG, "queryLatestImage: 0 rows returned")
                return@use null
            }
            val id = it.getLong(it.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
            // A row with a null DATA column gives null here, so the caller logs it as having no
            // results.
            val path = it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                ?: run {
                    Log.w(TAG, "queryLatestImage: path is null for ID=$id")
                    return@use null
                }
            val dateAdded = it.getLong(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED))
            Triple(id, path, dateAdded)
        }
    }
}
