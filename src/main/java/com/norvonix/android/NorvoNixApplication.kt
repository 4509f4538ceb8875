package com.norvonix.android

import android.app.Application
import com.norvonix.android.lan.LanSyncManager
import com.norvonix.android.pairing.PairingManager
import com.norvonix.android.sync.AndroidSyncCursorStore
import com.norvonix.android.sync.R2UploadClient
import com.norvonix.android.ui.screens.cleanupByRetention
import com.norvonix.android.ui.screens.savedRetentionDays
import com.norvonix.shared.data.local.DatabaseDriverFactory
import com.norvonix.shared.data.local.LocalClipboardRepository
import com.norvonix.shared.data.repository.StorageRepository
import com.norvonix.shared.data.sync.SyncService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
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
        // The retention chosen in settings applies to what is stored at each start.
        appScope.launch { cleanupByRetention(savedRetentionDays(this@NorvoNixApplication)) }
    }

    /** Joins the pair that was just made or restored: this device registers in the pair's group. */
    fun onPairingCompleted() {
        val info = pairingManager.getPairingInfo() ?: return
        appScope.launch { pairingManager.registerSelfToGroup(info.pairId) }
    }

    companion object {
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

        /**
         * Cloud sync (pushes of favorite and delete, pull on refresh). Not built yet: the start
         * issue builds it with this device's id and the event handler; until then the callers'
         * try/catch blocks skip the cloud step.
         */
        lateinit var syncService: SyncService
            internal set

        /** LAN sync with the pair's other devices. Not built yet: the start issue builds it with the managers. */
        lateinit var lanSyncManager: LanSyncManager
            internal set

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
