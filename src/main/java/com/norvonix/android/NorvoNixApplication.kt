package com.norvonix.android

import android.app.Application
import android.util.Log
import com.norvonix.android.lan.LanSyncManager
import com.norvonix.android.pairing.PairingCrypto
import com.norvonix.android.pairing.PairingManager
import com.norvonix.android.service.ImageUtils
import com.norvonix.android.service.OriginalImageStorage
import com.norvonix.android.service.ThumbnailStorage
import com.norvonix.android.sync.AndroidSyncCursorStore
import com.norvonix.android.sync.R2UploadClient
import com.norvonix.android.ui.screens.cleanupByRetention
import com.norvonix.android.ui.screens.savedRetentionDays
import com.norvonix.shared.data.local.DatabaseDriverFactory
import com.norvonix.shared.data.local.LocalClipboardRepository
import com.norvonix.shared.data.model.LanSyncMessage
import com.norvonix.shared.data.model.SyncEvent
import com.norvonix.shared.data.remote.SupabaseProvider
import com.norvonix.shared.data.repository.StorageRepository
import com.norvonix.shared.data.sync.SyncService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's wiring: the code reads what it shares through these companion members
 * (`NorvoNixApplication.localClipboardRepository`, ...).
 */
class NorvoNixApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        localClipboardRepository = LocalClipboardRepository(DatabaseDriverFactory(this))
        val prefs = getSharedPreferences("norvonix_prefs", MODE_PRIVATE)
        // Context has a deviceId of its own, so the companion's is named in full here.
        Companion.deviceId = prefs.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }
        pairingManager = PairingManager(this, Companion.deviceId, appScope)
        syncCursorStore = AndroidSyncCursorStore(this)
        r2UploadClient = getString(R.string.r2_worker_url).takeIf { it.isNotBlank() }
            ?.let { R2UploadClient(it, getString(R.string.supabase_anon_key)) }
        SupabaseProvider.configure(getString(R.string.supabase_url), getString(R.string.supabase_anon_key))
        syncService = SyncService(Companion.deviceId, appScope, onEventReceived = ::applyCloudEvent)
        lanSyncManager = LanSyncManager(this, appScope) { message, _ -> appScope.launch { applyLanEvent(message) } }
        // A pairing saved by an earlier run is joined again at start.
        if (pairingManager.isPaired()) onPairingCompleted()
        // The retention chosen in settings applies to what is stored at each start.
        appScope.launch { cleanupByRetention(savedRetentionDays(this@NorvoNixApplication)) }
    }

    /**
     * Joins the pair that was just made or restored: LAN sync gets the pair's key and starts with
     * its hash, cloud sync gets the pair id and the payload encryption and starts from the saved
     * cursor (while cloud pull is on), and this device registers in the pair's group.
     */
    fun onPairingCompleted() {
        val info = pairingManager.getPairingInfo() ?: return
        val key = info.encryptionKeyBytes()
        lanSyncManager.setEncryptionKey(key)
        lanSyncManager.start(info.pairHash(), Companion.deviceId)
        syncService.pairId = info.pairId
        syncService.encryptPayload = { PairingCrypto.encryptPayload(key, it) }
        val prefs = getSharedPreferences("norvonix_prefs", MODE_PRIVATE)
        appScope.launch {
            if (prefs.getBoolean("cloud_pull_enabled", prefs.getBoolean("cloud_sync_enabled", true))) {
                runCatching { syncService.start(syncCursorStore.getCursor()) }
                    .onFailure { Log.w(TAG, "SyncService start failed: ${it.message}") }
            }
            pairingManager.registerSelfToGroup(info.pairId)
        }
    }

    /** Leaves the pair: both syncs stop and the pair's state (key, cursor, stored pairing) is cleared. */
    suspend fun onUnpaired() {
        lanSyncManager.stop()
        syncService.stop()
        syncService.pairId = null
        syncService.encryptPayload = null
        syncCursorStore.clearCursor()
        pairingManager.unpair()
    }

    private suspend fun applyCloudEvent(event: SyncEvent) {
        val encrypted = event.payload["encrypted"]?.jsonPrimitive?.contentOrNull
        val payload = if (encrypted == null) event.payload else {
            val key = pairingManager.getPairingInfo()?.encryptionKeyBytes() ?: return
            Json.parseToJsonElement(PairingCrypto.decryptPayload(key, encrypted)).jsonObject
        }
        applySyncEvent(event.eventType, event.fingerprint, event.renderType, payload)
    }

    private suspend fun applyLanEvent(message: LanSyncMessage) {
        val p = message.payload ?: return
        val payload = p.payload?.let { Json.parseToJsonElement(it).jsonObject } ?: JsonObject(emptyMap())
        applySyncEvent(p.eventType ?: return, p.fingerprint ?: return, p.renderType, payload)
    }

    /**
     * Applies an event that another device pushed: a new text or image item (its thumbnail, and the
     * original when a LAN peer sent it, kept on disk), a delete or a favorite change.
     */
    private suspend fun applySyncEvent(eventType: String, fingerprint: String, renderType: String?, payload: JsonObject) {
        val repo = localClipboardRepository
        val now = System.currentTimeMillis()
        fun field(name: String) = payload[name]?.jsonPrimitive
        when (eventType) {
            "clipboard_delete" -> repo.softDelete(fingerprint, now)
            "clipboard_favorite" -> repo.updateFavorite(fingerprint, field("favorite")?.booleanOrNull == true, now)
            "clipboard_new" -> {
                if (repo.findByFingerprint(fingerprint) != null) return
                val type = renderType ?: "text-preview"
                val id = "sync-$now-${fingerprint.take(8)}"
                val text: String
                val renderData = if (type == "image-preview") {
                    text = ""
                    val thumbnail = field("thumbnail_base64")?.contentOrNull.orEmpty()
                    val thumbPath = ThumbnailStorage.save(this, fingerprint, thumbnail) ?: thumbnail
                    val originalPath = lanSyncManager.removeLanImage(fingerprint)?.let {
                        OriginalImageStorage.save(this, fingerprint, it, field("format")?.contentOrNull ?: "png")
                    }
                    JSONObject(ImageUtils.buildImageRenderData(thumbPath, field("storage_path")?.contentOrNull, originalPath)).apply {
                        field("r2_file_id")?.contentOrNull?.let { put("r2FileId", it) }
                        field("r2_aes_key")?.contentOrNull?.let { put("r2AesKey", it) }
                        field("r2_iv")?.contentOrNull?.let { put("r2Iv", it) }
                    }.toString()
                } else {
                    val data = field("render_data")?.contentOrNull ?: return
                    text = JSONObject(data).optJSONObject("content")?.optString("plain").orEmpty()
                    data
                }
                val inserted = repo.insert(
                    id, fingerprint, type, renderData, text.take(5000), field("source_app")?.contentOrNull ?: "Synced",
                    field("content_length")?.longOrNull, createdAt = now, updatedAt = now,
                )
                if (inserted && text.length > 1000) repo.insertRawData(id, text, now)
            }
            else -> return
        }
        newDataSignal.tryEmit(eventType)
    }

    companion object {
        private const val TAG = "NorvoNix.App"

        lateinit var instance: NorvoNixApplication
            private set

        lateinit var localClipboardRepository: LocalClipboardRepository
            private set

        /** This device's id, made on first start and kept in the app's preferences. */
        lateinit var deviceId: String
            private set

        lateinit var pairingManager: PairingManager
            private set

        /** The scope of the app's long-lived managers. */
        val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        /** Cloud sync: pushes this device's events and applies the pair's other devices' events. */
        lateinit var syncService: SyncService
            private set

        /** LAN sync with the pair's other devices. */
        lateinit var lanSyncManager: LanSyncManager
            private set

        /** Fingerprints of the items this device saved (ClipboardContentSaver adds them). */
        val fingerprintCache = CopyOnWriteArrayList<String>()

        /** The saved cloud sync cursor (seq). */
        lateinit var syncCursorStore: AndroidSyncCursorStore
            private set

        /** Encrypted image uploads through the R2 signing worker; null when no worker URL is set. */
        var r2UploadClient: R2UploadClient? = null
            private set

        /** Supabase Storage files (originals of images pushed without R2), for the detail screen. */
        val storageRepository by lazy { StorageRepository() }

        /** Emitted when new data lands in the local database; the history list collects it. */
        val newDataSignal = MutableSharedFlow<String>(extraBufferCapacity = 16)
    }
}
