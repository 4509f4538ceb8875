package com.norvonix.android.service

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import com.norvonix.android.NorvoNixApplication
import com.norvonix.android.notification.NorvoNixNotificationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Foreground service that keeps the status notification (id 1001) up and saves what is copied
 * (while auto_read_clipboard_enabled is on) or screenshotted (while screenshot_capture_enabled is
 * on) through [ClipboardContentSaver].
 */
class ClipboardForegroundService : Service() {

    companion object {
        private const val TAG = "NorvoNix.Service"
        internal const val STATUS_NOTIFICATION_ID = 1001

        fun start(context: Context) {
            context.startForegroundService(Intent(context, ClipboardForegroundService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, ClipboardForegroundService::class.java))
        }
    }

    inner class LocalBinder : Binder() {
        fun getService(): ClipboardForegroundService = this@ClipboardForegroundService
    }

    private val binder = LocalBinder()
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val mainHandler = Handler(Looper.getMainLooper())
    private lateinit var prefs: SharedPreferences
    private lateinit var notificationManagerHelper: NorvoNixNotificationManager
    private lateinit var systemNotificationManager: NotificationManager
    private lateinit var clipboardManager: ClipboardManager
    private lateinit var saver: ClipboardContentSaver
    private lateinit var screenshotObserver: ScreenshotObserver
    private var clipboardObserverAdded = false
    private var screenshotObserverRegistered = false

    private val clipChangedListener = ClipboardManager.OnPrimaryClipChangedListener { onClipboardChanged() }

    // Preference changes arrive on the main thread; the observer changes are posted after them.
    private val prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> applyCapturePreferences() }

    override fun onCreate() {
        super.onCreate()
        prefs = getSharedPreferences("norvonix_prefs", Context.MODE_PRIVATE)
        notificationManagerHelper = NorvoNixNotificationManager(this)
        systemNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(STATUS_NOTIFICATION_ID, buildStatusNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(STATUS_NOTIFICATION_ID, buildStatusNotification())
        }

        saver = ClipboardContentSaver(contentResolver, serviceScope, notificationManagerHelper, systemNotificationManager)
        screenshotObserver = ScreenshotObserver(contentResolver, mainHandler, serviceScope, ClipboardServiceUriInvoker(this, 0))

        prefs.edit().putBoolean("service_running", true).apply()
        prefs.registerOnSharedPreferenceChangeListener(prefsListener)
        applyCapturePreferences()

        // Keep the status notification in step with LAN peers and the cloud state
        serviceScope.launch {
            combine(
                NorvoNixApplication.lanSyncManager.connectedPeersFlow,
                NorvoNixApplication.syncService.syncState
            ) { _, _ -> }.collect {
                systemNotificationManager.notify(STATUS_NOTIFICATION_ID, buildStatusNotification())
            }
        }
        Log.i(TAG, "Service created")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener)
        removeClipboardObserver()
        if (screenshotObserverRegistered) {
            screenshotObserver.unregister()
            screenshotObserverRegistered = false
        }
        serviceScope.cancel()
        stopForeground(STOP_FOREGROUND_REMOVE)
        prefs.edit().putBoolean("service_running", false).apply()
        Log.i(TAG, "Service destroyed")
        super.onDestroy()
    }

    fun saveClipboardContent(text: String) {
        saver.saveText(text)
    }

    fun saveClipboardImage(bitmap: Bitmap, uri: Uri?) {
        saver.saveImage(bitmap, uri)
    }

    fun addClipboardObserver() {
        if (clipboardObserverAdded) return
        clipboardManager.addPrimaryClipChangedListener(clipChangedListener)
        clipboardObserverAdded = true
        Log.i(TAG, "Clipboard observer added")
    }

    fun removeClipboardObserver() {
        if (!clipboardObserverAdded) return
        clipboardManager.removePrimaryClipChangedListener(clipChangedListener)
        clipboardObserverAdded = false
        Log.i(TAG, "Clipboard observer removed")
    }

    fun handleScreenshot(bitmap: Bitmap, uri: Uri) {
        Log.i(TAG, "Screenshot: ${bitmap.width}x${bitmap.height} from $uri")
        saver.saveImage(bitmap, uri)
    }

    fun handleClipboardImage(bitmap: Bitmap, uri: Uri) {
        Log.i(TAG, "Clipboard image: ${bitmap.width}x${bitmap.height} from $uri")
        saver.saveImage(bitmap, uri)
    }

    private fun applyCapturePreferences() {
        mainHandler.post(ClipboardServiceTask(this, if (prefs.getBoolean("auto_read_clipboard_enabled", true)) 1 else 0))

        val screenshots = prefs.getBoolean("screenshot_capture_enabled", false)
        if (screenshots && !screenshotObserverRegistered) {
            screenshotObserver.register()
            screenshotObserverRegistered = true
        } else if (!screenshots && screenshotObserverRegistered) {
            screenshotObserver.unregister()
            screenshotObserverRegistered = false
        }
    }

    /**
     * Only the first clip item is read: an image URI is loaded off the main thread and handed to
     * [handleClipboardImage], and non-blank text goes to the saver.
     */
    private fun onClipboardChanged() {
        val clip = clipboardManager.primaryClip ?: return
        if (clip.itemCount == 0) return
        val item = clip.getItemAt(0)
        val uri = item.uri
        if (uri != null && clip.description?.hasMimeType("image/*") == true) {
            loadClipboardImage(uri, ClipboardServiceUriInvoker(this, 1))
            return
        }
        val text = item.text?.toString()
        if (!text.isNullOrBlank()) {
            saver.saveText(text)
        }
    }

    private fun loadClipboardImage(uri: Uri, onLoaded: (Bitmap, Uri) -> Unit) {
        serviceScope.launch {
            val bitmap = withContext(Dispatchers.IO) {
                ImageUtils.loadBitmapFromContentUri(contentResolver, uri)?.let { ImageUtils.ensureSafeSize(it) }
            }
            if (bitmap != null) onLoaded(bitmap, uri) else Log.w(TAG, "Could not load clipboard image $uri")
        }
    }

    private fun buildStatusNotification(): Notification {
        val lanSyncManager = NorvoNixApplication.lanSyncManager
        // LAN sync counts as enabled when push or pull is on and the manager is running
        val lanPush = prefs.getBoolean("lan_push_enabled", prefs.getBoolean("lan_sync_enabled", true))
        val lanPull = prefs.getBoolean("lan_pull_enabled", prefs.getBoolean("lan_sync_enabled", true))
        return notificationManagerHelper.createStatusNotification(
            lanPeerCount = lanSyncManager.connectedPeerCountFlow.value,
            lanPeerNames = lanSyncManager.connectedPeersFlow.value.map { it.second },
            lanSyncEnabled = (lanPush || lanPull) && lanSyncManager.isRunning,
            cloudState = NorvoNixApplication.syncService.syncState.value,
            cloudSyncEnabled = prefs.getBoolean("cloud_pull_enabled", prefs.getBoolean("cloud_sync_enabled", true))
        )
    }
}
