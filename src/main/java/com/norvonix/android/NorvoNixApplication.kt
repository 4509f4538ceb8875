package com.norvonix.android

import android.app.Application
import com.norvonix.shared.data.local.DatabaseDriverFactory
import com.norvonix.shared.data.local.LocalClipboardRepository
import com.norvonix.shared.data.sync.SyncService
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
    }

    companion object {
        lateinit var instance: NorvoNixApplication
            private set

        lateinit var localClipboardRepository: LocalClipboardRepository
            private set

        /**
         * Cloud sync (pushes of favorite and delete, pull on refresh). Not built yet: the start
         * issue builds it with this device's id and the event handler; until then the callers'
         * try/catch blocks skip the cloud step.
         */
        lateinit var syncService: SyncService
            private set

        /** Emitted when new data lands in the local database; the history list collects it. */
        val newDataSignal = MutableSharedFlow<String>(extraBufferCapacity = 16)
    }
}
