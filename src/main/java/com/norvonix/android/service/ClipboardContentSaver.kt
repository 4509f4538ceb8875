/*
 * Saves new clipboard text or images into the local clipboard repository and spreads them to
 * paired devices over LAN and cloud sync. Each public call starts a coroutine on the injected
 * scope. Work runs on Dispatchers.IO where it is heavy, and each coroutine ends with a sync result
 * notification. Images go through encodeAndPushImage, which fingerprints, broadcasts, uploads and
 * pushes before the local copy is stored. Text is stored locally first and then broadcast and
 * pushed. Sync switches are read from the "norvonix_prefs" SharedPreferences on every call,
 * through getBooleanCompat, so legacy key names are still honoured.
 */
package com.norvonix.android.service

import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import com.norvonix.android.NorvoNixApplication
import com.norvonix.android.notification.NorvoNixNotificationManager
import com.norvonix.shared.data.sync.SyncPayloadBuilder
import com.norvonix.shared.util.Fingerprint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * Handles text and image clipboard content saving, LAN broadcast, R2 upload,
 * JSON payload construction for cloud push, and save result notifications.
 *
 * All public methods are fire-and-forget: they launch a coroutine on [serviceScope]
 * and return immediately.
 */
internal class ClipboardContentSaver(
    private val contentResolver: ContentResolver,
    private val serviceScope: CoroutineScope,
    private val notificationHelper: NorvoNixNotificationManager,
    private val systemNotificationManager: NotificationManager
) {
    /**
     * Turns the JsonObject payloads from SyncPayloadBuilder into strings for LAN broadcasts.
     */
    private val jsonSerializer = Json { ignoreUnknownKeys = true }

    /**
     * Returns at once; any failure inside the coroutine is logged and still ends in a result
     * notification.
     */
    fun saveImage(bitmap: Bitmap, sourceUri: Uri? = null) {
        val width = bitmap.width
        val height = bitmap.height
        // Integer division truncates: 4032x3024 is 12,192,768 pixels and logs as 12MP. The toLong
        // keeps the product from overflowing Int.
        val megapixels = (width.toLong() * height / 1_000_000)
        Log.i(TAG, "Saving image: ${width}x${height} (${megapixels}MP)")

        serviceScope.launch {
            // Stays false unless encodeAndPushImage returns without throwing, so the banner
            // reports failure if encoding, LAN, R2 or the cloud push throws.
            var syncPushed = false
            try {
                val imageResult = withContext(Dispatchers.IO) {
                    encodeAndPushImage(bitmap, sourceUri)
                }
                // Destructuring follows the ImagePushResult constructor order, so reordering its
                // fields would silently swap these values.
                val (fingerprint, thumbnailBase64, storagePath, imageBytes, imageFormat) = imageResult
                Log.i(TAG, "Pushed image to sync_events: fingerprint=$fingerprint")
                // Set before the local save, so an exception while storing thumbnails or the
                // repository row still gives a success banner.
                syncPushed = true

                // Persist thumbnail to disk; fall back to the inline Base64 thumbnail
                val thumbPath = ThumbnailStorage.save(
                    NorvoNixApplication.instance, fingerprint, thumbnailBase64
                ) ?: thumbnailBase64

                // Save original full-quality image
                val originalPath = withContext(Dispatchers.IO) {
                    // Keeps the exact bytes that were fingerprinted and broadcast, not a re-encode
                    // of the bitmap.
                    OriginalImageStorage.save(
                        NorvoNixApplication.instance, fingerprint,
                        imageBytes, imageFormat
                    )
                }

                val now = System.currentTimeMillis()
                // For example, now = 1234567890123 and fingerprint "abcdef1234…" give
                // "local-1234567890123-abcdef12".
                val localId = "local-${now}-${fingerprint.take(8)}"
                val renderData = ImageUtils.buildImageRenderData(
                    thumbPath, storagePath,
                    originalPath = originalPath
                )
                // The safe call skips the insert when no repository is set, but the signal below
                // is still emitted with the id.
                NorvoNixApplication.localClipboardRepository?.insert(
                    id = localId,
                    fingerprint = fingerprint,
                    renderType = "image-preview",
                    renderData = renderData,
                    searchText = "",
                    sourceApp = "Android",
                    contentLength = null,
                    createdAt = now,
                    updatedAt = now
                )
                // Tells listeners a row with this id was just written; it does not suspend.
                NorvoNixApplication.newDataSignal.tryEmit(localId)

                // Records the fingerprint only after the local row exists.
                NorvoNixApplication.fingerprintCache.addIfAbsent(fingerprint)
            } catch (e: Exception) {
                // Catches failures from both the sync push and the local save, so neither cancels
                // the notification below.
                Log.e(TAG, "Image sync push failed: ${e.message}", e)
            }

            showSaveResultNotification(syncPushed)
        }
    }

    /**
     * Unlike images, text is saved locally before any sync work, so a LAN or cloud failure still
     * leaves the local entry.
     */
    fun saveText(text: String, sourceUrl: String? = null) {
        // Only the first 50 characters reach the log.
        Log.i(TAG, "Saving text (${text.length} chars): ${text.take(50)}..., sourceUrl=$sourceUrl")
        serviceScope.launch {
            var syncPushed = false
            try {
                // Fingerprints the untrimmed text, while the metadata fetch below uses the trimmed
                // form.
                val fingerprint = Fingerprint.compute(text)
                val isUrl = UrlUtils.isUrl(text)
                // A failed metadata fetch is downgraded to null, so a bad URL never blocks saving
                // the text.
                val metadata = if (isUrl) {
                    try {
                        // Fetch metadata on the IO dispatcher
                        withContext(Dispatchers.IO) {
                            UrlUtils.fetchMetadata(text.trim())
                        }
                    } catch (e: Exception) {
                        Log.w(TAG, "URL metadata fetch failed (non-fatal): ${e.message}")
                        null
                    }
                } else {
                    null
                }
                val renderData = ImageUtils.buildTextRenderDataV2(text, metadata)
                val now = System.currentTimeMillis()
                val localId = "local-${now}-${fingerprint.take(8)}"
                // Search text is capped at 5000 characters, while contentLength keeps the full
                // length.
                NorvoNixApplication.localClipboardRepository?.insert(
                    id = localId,
                    fingerprint = fingerprint,
                    renderType = "text-preview",
                    renderData = renderData,
                    searchText = text.take(5000),
                    sourceApp = "Android",
                    contentLength = text.length.toLong(),
                    createdAt = now,
                    updatedAt = now
                )
                NorvoNixApplication.newDataSignal.tryEmit(localId)
                // Only texts over 1000 characters get a raw-data row. A 1500-character text is
                // stored here; a 900-character one is not.
                if (text.length > 1000) {
                    NorvoNixApplication.localClipboardRepository?.insertRawData(localId, text, now)
                }

                // The same renderData serves the local row, the LAN event and the cloud push, so
                // all three carry the same preview.
                val detailPayload = SyncPayloadBuilder.textPayload(
                    renderData = renderData,
                    sourceApp = null,
                    contentLength = text.length,
                    sourceUrl = sourceUrl
                )

                NorvoNixApplication.fingerprintCache.addIfAbsent(fingerprint)

                // Read per save, so toggling a setting takes effect on the next clipboard event
                // without restarting the service.
                val syncPrefs = NorvoNixApplication.instance.getSharedPreferences("norvonix_prefs", Context.MODE_PRIVATE)
                // Fall back to old keys when the new keys are absent
                val lanPush = getBooleanCompat(syncPrefs, "lan_push_enabled", "lan_sync_enabled", true)

                // Encoded once before the LAN check; it is used only when LAN push is on.
                val payloadJson: String = jsonSerializer.encodeToString(JsonObject.serializer(), detailPayload)

                // LAN errors are swallowed here, so the cloud push below still runs.
                if (lanPush) {
                    try {
                        NorvoNixApplication.lanSyncManager.broadcastSyncEvent(
                            eventType = "clipboard_new",
                            fingerprint = fingerprint,
                            renderType = "text-preview",
                            payloadJson = payloadJson
                        )
                        Log.i(TAG, "LAN broadcast: fingerprint=$fingerprint")
                    } catch (e: Exception) {
                        Log.w(TAG, "LAN broadcast failed (non-fatal): ${e.message}")
                    }
                }

                // The cloud push has no local try. If it throws, the outer catch runs and
                // syncPushed stays false, giving a failure banner even if LAN succeeded.
                val cloudPush = getBooleanCompat(syncPrefs, "cloud_push_enabled", "cloud_sync_enabled", true)
                if (cloudPush) {
                    NorvoNixApplication.syncService.pushClipboardNew(
                        fingerprint = fingerprint,
                        payloadType = "text-preview",
                        renderData = detailPayload
                    )
                    Log.i(TAG, "Cloud push: fingerprint=$fingerprint")
                }
                // Also reached when both LAN and cloud push are disabled, so the banner then
                // reports success.
                syncPushed = true
            } catch (e: Exception) {
                Log.e(TAG, "Sync push failed: ${e.message}", e)
            }

            // Always show notification even if sync fails
            showSaveResultNotification(syncPushed)
        }
    }

    /**
     * Result of encoding, uploading, and pushing an image.
     */
    data class ImagePushResult(
        val fingerprint: String,
        val thumbnailBase64: String,
        val storagePath: String?,
        val imageBytes: ByteArray,
        val imageFormat: String
    )

    /**
     * Encode image bytes, broadcast over LAN, upload to R2, and push to sync_events.
     * Returns the fingerprint, thumbnail and original image bytes.
     */
    private suspend fun encodeAndPushImage(bitmap: Bitmap, sourceUri: Uri? = null): ImagePushResult {
        /**
         * Bitmap dimensions feed the fingerprint and payloads, even when the bytes come from
         * sourceUri rather than the bitmap.
         */
        val width = bitmap.width
        val height = bitmap.height

        /**
         * Format is whatever ImageUtils reports for these bytes, and it is carried unchanged into
         * every payload and the original file.
         */
        val (bytes, format) = ImageUtils.getImageBytes(bitmap, contentResolver, sourceUri)
        Log.d(TAG, "Image bytes: ${bytes.size / 1024}KB, format=$format")

        /**
         * Mixes the byte content with the dimensions; the same fingerprint becomes the local id
         * suffix, the LAN key and the cloud key.
         */
        val fingerprint = Fingerprint.computeImage(bytes, width, height)
        val thumbnailBase64 = ImageUtils.generateThumbnailBase64(bitmap, width, height)

        val syncPrefs = NorvoNixApplication.instance.getSharedPreferences("norvonix_prefs", Context.MODE_PRIVATE)
        // Fall back to old keys when the new keys are absent
        val lanPush = getBooleanCompat(syncPrefs, "lan_push_enabled", "lan_sync_enabled", true)
        /**
         * Read directly with no legacy fallback, unlike the push keys.
         */
        val syncImages = syncPrefs.getBoolean("sync_images_enabled", true)

        /**
         * LAN needs both LAN push and image sync on.
         */
        if (lanPush && syncImages) {
            try {
                // The raw bytes are sent before the event that announces them, and one try covers
                // both steps.
                NorvoNixApplication.lanSyncManager.broadcastImageTransfer(fingerprint, bytes)
                // This payload has no R2 fields; LAN peers get the bytes directly.
                val lanPayload = SyncPayloadBuilder.imagePayload(
                    thumbnailBase64 = thumbnailBase64,
                    width = width,
                    height = height,
                    format = format,
                    originalFileSize = bytes.size.toLong(),
                    sourceApp = null
                )
                val lanPayloadJson = jsonSerializer.encodeToString(JsonObject.serializer(), lanPayload)
                NorvoNixApplication.lanSyncManager.broadcastSyncEvent(
                    eventType = "clipboard_new",
                    fingerprint = fingerprint,
                    renderType = "image-preview",
                    payloadJson = lanPayloadJson
                )
                Log.i(TAG, "LAN broadcast image: fingerprint=$fingerprint, original=${bytes.size / 1024}KB")
            } catch (e: Exception) {
                Log.w(TAG, "LAN broadcast image failed (non-fatal): ${e.message}")
            }
        }

        val cloudPush = getBooleanCompat(syncPrefs, "cloud_push_enabled", "cloud_sync_enabled", true)

        // Skip R2 upload and cloud push when disabled
        if (!cloudPush || !syncImages) {
            // When cloud push or image sync is off, this returns before any R2 upload or cloud
            // push, so the LAN broadcast above may be the only sync.
            return ImagePushResult(fingerprint, thumbnailBase64, null, bytes, format)
        }
        val r2Client = NorvoNixApplication.r2UploadClient
        val pairId = NorvoNixApplication.syncService.pairId

        // Upload encrypted original image to R2 (same bytes used for LAN broadcast)
        var fileId: String? = null
        var aesKeyBase64: String? = null
        var ivBase64: String? = null

        /**
         * With no R2 client or no pairId, the file fields stay null and only the thumbnail payload
         * is pushed.
         */
        if (r2Client != null && pairId != null) {
            try {
                // Upload failure, whether thrown or returned as null, is non-fatal; the push still
                // goes out without a file reference.
                val uploadResult = r2Client.uploadEncrypted(bytes, pairId)
                if (uploadResult != null) {
                    fileId = uploadResult.fileId
                    aesKeyBase64 = uploadResult.aesKeyBase64
                    ivBase64 = uploadResult.ivBase64
                    Log.i(TAG, "Uploaded image to R2: fileId=$fileId (${bytes.size / 1024}KB)")
                } else {
                    Log.w(TAG, "R2 upload returned null (thumbnail still pushed)")
                }
            } catch (e: Exception) {
                Log.w(TAG, "R2 upload failed (non-fatal): ${e.message}")
            }
        } else {
            Log.w(TAG, "R2 client or pairId not available, skip image upload")
        }

        // Push thumbnail + optional file reference to sync_events
        val renderData = SyncPayloadBuilder.imagePayload(
            thumbnailBase64 = thumbnailBase64,
            width = width,
            height = height,
            format = format,
            originalFileSize = bytes.size.toLong(),
            sourceApp = null,
            r2FileId = fileId,
            r2AesKey = aesKeyBase64,
            r2Iv = ivBase64
        )

        /**
         * Not wrapped in a try, so a cloud push exception reaches saveImage's catch and skips the
         * local save.
         */
        NorvoNixApplication.syncService.pushClipboardNew(
            fingerprint = fingerprint,
            payloadType = "image-preview",
            renderData = renderData
        )
        return ImagePushResult(fingerprint, thumbnailBase64, null, bytes, format)
    }

    /**
     * Show the sync result banner and the saved notification, then restore
     * the status notification after [SAVED_DISPLAY_MS].
     */
    private suspend fun showSaveResultNotification(syncSuccess: Boolean) {
        // Reads prefs afresh so the restored status reflects current settings after the delay.
        val app = NorvoNixApplication.instance
        val prefs = app.getSharedPreferences("norvonix_prefs", Context.MODE_PRIVATE)

        // Banner uses its own fixed id 1002, separate from the status notification, so both can
        // show at once.
        if (prefs.getBoolean("sync_notification_enabled", true)) {
            systemNotificationManager.notify(
                1002,
                if (syncSuccess) notificationHelper.createSyncSuccessBanner()
                else notificationHelper.createSyncFailedBanner()
            )
        }

        // Temporarily replaces the status notification in place by reusing its id.
        systemNotificationManager.notify(
            ClipboardForegroundService.STATUS_NOTIFICATION_ID,
            notificationHelper.createSavedNotification()
        )

        // Delay 2 seconds
        delay(SAVED_DISPLAY_MS)

        // Restore the status notification
        val lanSyncManager = NorvoNixApplication.lanSyncManager
        val syncService = NorvoNixApplication.syncService
        // LAN sync counts as enabled when push or pull is on and the manager is running
        val lanPush = prefs.getBoolean("lan_push_enabled", prefs.getBoolean("lan_sync_enabled", true))
        // Nested getBoolean gives the same result as getBooleanCompat: the new key wins when
        // present, otherwise the legacy key, otherwise true.
        val lanPull = prefs.getBoolean("lan_pull_enabled", prefs.getBoolean("lan_sync_enabled", true))
        // Even with push or pull enabled, LAN shows as off when the manager is not running.
        val lanSync = (lanPush || lanPull) && lanSyncManager.isRunning

        // Peer names are the second element of each pair in connectedPeersFlow.
        val connectedPeers = lanSyncManager.connectedPeersFlow.value
        val peerCount = lanSyncManager.connectedPeerCountFlow.value

        // Rebuilt from current flow values rather than cached state, so changes during the delay
        // are shown. The cloud flag here follows the pull keys, not the push keys.
        systemNotificationManager.notify(
            ClipboardForegroundService.STATUS_NOTIFICATION_ID,
            notificationHelper.createStatusNotification(
                lanPeerCount = peerCount,
                lanPeerNames = connectedPeers.map { it.second },
                lanSyncEnabled = lanSync,
                cloudState = syncService.syncState.value,
                cloudSyncEnabled = prefs.getBoolean("cloud_pull_enabled", prefs.getBoolean("cloud_sync_enabled", true))
            )
        )
    }

    companion object {
        /**
         * Time in milliseconds that the saved notification stays up before the status notification
         * returns.
         */
        private const val SAVED_DISPLAY_MS = 2000L
        private const val TAG = "NorvoNix.Saver"

        /**
         * Read a Boolean from SharedPreferences, falling back to an old key
         * when the new key is not present.
         */
        fun getBooleanCompat(prefs: SharedPreferences, newKey: String, oldKey: String, default: Boolean): Boolean {
            // contains() lets an explicit false on the new key win over the old key. With the new
            // key absent and the old key false, the result is false. With the new key true and the
            // old key false, the result is true.
            if (prefs.contains(newKey)) return prefs.getBoolean(newKey, default)
            return prefs.getBoolean(oldKey, default)
        }
    }
}
