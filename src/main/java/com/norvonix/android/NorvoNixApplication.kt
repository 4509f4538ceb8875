package com.norvonix.android

import android.app.Application
import com.norvonix.android.sync.AndroidSyncCursorStore
import com.norvonix.android.sync.R2UploadClient
import com.norvonix.shared.data.local.DatabaseDriverFactory
import com.norvonix.shared.data.local.LocalClipboardRepository
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The app's wiring: the code reads what it shares through these companion members
 * (`NorvoNixApplication.localClipboardRepository`, ...).
 */
class NorvoNixApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        localClipboardRepository = LocalClipboardRepository(DatabaseDriverFactory(this))
        syncCursorStore = AndroidSyncCursorStore(this)
        r2UploadClient = getString(R.string.r2_worker_url).takeIf { it.isNotBlank() }
            ?.let { R2UploadClient(it, getString(R.string.supabase_anon_key)) }
    }

    companion object {
        lateinit var instance: NorvoNixApplication
            private set

        lateinit var localClipboardRepository: LocalClipboardRepository
            private set

        /** The saved cloud sync cursor (seq). */
        lateinit var syncCursorStore: AndroidSyncCursorStore
            private set

        /** Encrypted image uploads through the R2 signing worker; null when no worker URL is set. */
        var r2UploadClient: R2UploadClient? = null
            private set

        /** Emitted when new data lands in the local database; the history list collects it. */
        val newDataSignal = MutableSharedFlow<String>(extraBufferCapacity = 16)
    }
}
