/*
 * Hosts the app's single Compose screen and drives the pairing, permission, update and service
 * flows behind it. onCreate reads stored flags, starts the clipboard foreground service when the
 * device is paired and the service has not been switched off, then picks the login screen or the
 * main scaffold from the pairing and skip flags. Turning the service on runs a chain: notification
 * permission, then media-image permission, then the service start, with each result launcher
 * resuming the next step. onResume refreshes the observed state, resumes sync and checks for
 * updates at most once a day per activity instance.
 */
package com.norvonix.android

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import com.norvonix.android.pairing.PairingStorage
import com.norvonix.android.service.ClipboardForegroundService
import com.norvonix.android.ui.navigation.MainScaffold
import com.norvonix.android.ui.screens.LoginScreen
import com.norvonix.android.ui.theme.NorvoNixTheme
import com.norvonix.android.update.ApkInstaller
import com.norvonix.android.update.UpdateChecker
import com.norvonix.android.update.UpdateDialog
import com.norvonix.android.update.UpdateInfo
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    /**
     * Compose state read inside setContent, so writes from callbacks, onResume or the start and
     * stop helpers redraw the switch.
     */
    private val serviceRunningState = mutableStateOf(false)
    private val hasMediaPermissionState = mutableStateOf(false)
    /**
     * Non-null while an update dialog should be visible; cleared on dismiss, or after an update
     * tap on a non-mandatory update.
     */
    private val pendingUpdateInfo = mutableStateOf<UpdateInfo?>(null)
    /** Set while the media prompt was opened by turning the service on. */
    private var startServiceAfterMediaGrant = false

    /**
     * If notification permission is denied, the chain stops here and the service is not started.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                // 通知权限已授予，继续请求媒体权限
                requestMediaPermissionThenStart()
            }
        }

    /**
     * Serves both the start-service chain and the standalone media request; the flag decides
     * whether a grant also starts the service.
     */
    private val mediaPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            hasMediaPermissionState.value = granted
            if (granted) {
                Log.i(TAG, "READ_MEDIA_IMAGES permission granted")
                if (startServiceAfterMediaGrant) startClipboardService()
            } else {
                Log.w(TAG, "READ_MEDIA_IMAGES permission denied, image clipboard sync may not work")
            }
            // Reset after every result, granted or not, so a later standalone media request cannot
            // start the service by accident.
            startServiceAfterMediaGrant = false
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        // 检查并恢复服务状态
        serviceRunningState.value = isServiceRunning()
        // Below Android 13 this is always true, so the media prompt is never shown there.
        hasMediaPermissionState.value = checkMediaPermission()
        val pairingStorage = PairingStorage(this)
        val prefs = getSharedPreferences("norvonix_prefs", MODE_PRIVATE)
        // Defaults to true, so a paired device with no stored choice starts the service on launch.
        val enabledByUser = prefs.getBoolean("service_enabled_by_user", true)
        // 仅在已配对且用户未关闭服务时自动启动服务
        if (pairingStorage.isPaired() && enabledByUser) {
            startClipboardService()
        }

        val skipPairingPrefKey = "skip_pairing"

        // Read once, when the remember block below first runs; later changes go through the
        // skipPairing state and the same preference key.
        fun readSkipPairing(): Boolean = prefs.getBoolean(skipPairingPrefKey, false)

        setContent {
            NorvoNixTheme {
                var isPaired by remember { mutableStateOf(pairingStorage.isPaired()) }
                var skipPairing by remember { mutableStateOf(readSkipPairing()) }
                var showLogin by remember { mutableStateOf(false) }
                // Skipping pairing still opens the main scaffold, with isPaired passed as false.
                val shouldShowMain = isPaired || skipPairing

                // Show update dialog if update is available
                val updateInfoState = remember { pendingUpdateInfo }
                val updateInfo = updateInfoState.value
                if (updateInfo != null) {
                    // The dialog is mandatory if either check holds.
                    val mandatory = UpdateChecker.isMandatory(updateInfo) || UpdateChecker.isBelowMinVersion(updateInfo)
                    // Because the dialog is drawn before the screens below, it is shown alongside
                    // the login or main screen.
                    UpdateDialog(
                        info = updateInfo,
                        isMandatory = mandatory,
                        onUpdate = {
                            updateInfo.downloadUrl?.let { url ->
                                ApkInstaller.downloadApk(this@MainActivity, url, updateInfo.version)
                            }
                            if (!mandatory) pendingUpdateInfo.value = null
                        },
                        onDismiss = { pendingUpdateInfo.value = null }
                    )
                }

                // showLogin is only set from the main scaffold, so this branch shows the login
                // screen over an already-visible main screen; skipping here only hides it and
                // leaves the stored skip flag as it was.
                if (showLogin) {
                    LoginScreen(
                        onPairSuccess = {
                            prefs.edit().putBoolean(skipPairingPrefKey, false).apply()
                            skipPairing = false
                            isPaired = true
                            showLogin = false
                            NorvoNixApplication.instance.onPairingCompleted()
                            startClipboardService()
                        },
                        onSkipWithoutPair = {
                            showLogin = false
                        }
                    )
                } else if (shouldShowMain) {
                    val serviceRunning by remember { serviceRunningState }
                    val hasMediaPermission by remember { hasMediaPermissionState }
                    // Arguments are passed in order: service and permission state, pairing state,
                    // then callbacks for opening login, requesting media permission, opening app
                    // settings, toggling the service, unpairing and toggling sync.
                    MainScaffold(
                        serviceRunning,
                        hasMediaPermission,
                        isPaired,
                        { showLogin = true },
                        { requestMediaPermission() },
                        { openAppSettings() },
                        { enabled ->
                            if (enabled) {
                                requestStartService()
                            } else {
                                stopClipboardService()
                            }
                            // The switch takes the requested value at once, even while a
                            // permission prompt is still open; the next onResume replaces it with
                            // the stored running flag.
                            serviceRunningState.value = enabled
                        },
                        {
                            // 解除配对：先停止同步，再清除配对信息
                            lifecycleScope.launch {
                                try {
                                    // Stopping first saves the sync cursor before the pairing data
                                    // is cleared.
                                    stopSyncService()
                                    NorvoNixApplication.instance.onUnpaired()
                                    pairingStorage.clear()
                                    prefs.edit().putBoolean(skipPairingPrefKey, false).apply()
                                    // Clearing both flags makes shouldShowMain false, so the root
                                    // login screen replaces the scaffold.
                                    isPaired = false
                                    skipPairing = false
                                } catch (e: Exception) {
                                    // stopSyncService catches its own errors, so this handler only
                                    // sees failures from the later steps; the UI flags then stay
                                    // as they were.
                                    Log.e(TAG, "Unpair failed: ${e.message}")
                                }
                            }
                        },
                        { enabled ->
                            lifecycleScope.launch {
                                if (enabled) {
                                    startSyncService()
                                } else {
                                    stopSyncService()
                                }
                            }
                        }
                    )
                } else {
                    // Reached when neither paired nor skipped; unlike the overlay, skipping here
                    // is persisted so the next launch goes straight to the main screen.
                    LoginScreen(
                        onPairSuccess = {
                            prefs.edit().putBoolean(skipPairingPrefKey, false).apply()
                            skipPairing = false
                            isPaired = true
                            NorvoNixApplication.instance.onPairingCompleted()
                            startClipboardService()
                        },
                        onSkipWithoutPair = {
                            prefs.edit().putBoolean(skipPairingPrefKey, true).apply()
                            skipPairing = true
                        }
                    )
                }
            }
        }
    }

    private fun checkMediaPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) ==
                PackageManager.PERMISSION_GRANTED
        } else {
            true // Android 12 及以下不需要此权限
        }
    }

    private fun openAppSettings() {
        // A "package" URI with this app's name opens its system details page, where a denied
        // permission can be granted by hand.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
        startActivity(intent)
    }

    /**
     * Starts the permission chain for turning the service on; below Android 13 both checks are
     * skipped and the service starts at once.
     */
    private fun requestStartService() {
        // 1. 检查通知权限 (Android 13+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                // Returns early; the notification launcher's callback continues with the media
                // step if permission is granted.
                return
            }
        }
        // 2. 通知权限已授予，继续请求媒体权限
        requestMediaPermissionThenStart()
    }

    /**
     * Call this only once notification permission is granted or not needed. If media permission is
     * missing, it requests it and returns; the service starts once it is granted.
     */
    private fun requestMediaPermissionThenStart() {
        // 检查媒体图片权限 (Android 13+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                // Set before launching so the media result callback knows to start the service
                // after a grant.
                startServiceAfterMediaGrant = true
                mediaPermissionLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES)
                return
            }
        }
        // 媒体权限已授予，直接启动服务
        startClipboardService()
    }

    /**
     * Leaves startServiceAfterMediaGrant untouched, so a grant from here only updates the
     * permission state; does nothing below Android 13 or when already granted.
     */
    private fun requestMediaPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                mediaPermissionLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 从后台返回时刷新服务状态和权限状态
        serviceRunningState.value = isServiceRunning()
        hasMediaPermissionState.value = checkMediaPermission()
        // 恢复同步连接
        lifecycleScope.launch {
            try {
                NorvoNixApplication.syncService.resume()
            } catch (e: Exception) {
                Log.w(TAG, "SyncService resume failed: ${e.message}")
            }
        }

        // Check for app updates once per day
        val now = System.currentTimeMillis()
        // 24 * 60 * 60 * 1000 = 86,400,000 ms. The field starts at 0, so the first resume of each
        // activity instance always checks; a recreated activity checks again.
        if (now - lastUpdateCheckTime > 24 * 60 * 60 * 1000L) {
            // Updated before the check runs, so a failed or empty check still waits a full day.
            lastUpdateCheckTime = now
            lifecycleScope.launch {
                val info = UpdateChecker.checkForUpdate()
                // A null result leaves any dialog already pending in place.
                if (info != null) {
                    pendingUpdateInfo.value = info
                }
            }
        }
    }

    private fun isServiceRunning(): Boolean {
        val prefs = getSharedPreferences("norvonix_prefs", MODE_PRIVATE)
        // Returns false when the key has never been written.
        return prefs.getBoolean("service_running", false)
    }

    /**
     * Kept per activity instance, not persisted, so it resets whenever the activity is recreated.
     */
    private var lastUpdateCheckTime = 0L

    private fun startClipboardService() {
        ClipboardForegroundService.start(this@MainActivity)
        // Set right after the start call, without waiting for any confirmation from the service.
        serviceRunningState.value = true
    }

    private fun stopClipboardService() {
        ClipboardForegroundService.stop(this@MainActivity)
        serviceRunningState.value = false
    }

    /**
     * 启动同步服务（从保存的 cursor 继续）
     */
    private suspend fun startSyncService() {
        try {
            Log.w(TAG, ">>> BUILD_CHECK_V2 startSyncService called <<<")
            // Resumes from the cursor saved by stopSyncService.
            val savedCursor = NorvoNixApplication.syncCursorStore.getCursor()
            Log.i(TAG, "Starting SyncService with cursor=$savedCursor")
            NorvoNixApplication.syncService.start(savedCursor)
            Log.i(TAG, "SyncService started, state=${NorvoNixApplication.syncService.syncState.value}")
        } catch (e: Exception) {
            // Errors are logged and swallowed, so the sync switch gets no failure signal.
            Log.e(TAG, "Failed to start SyncService: ${e.message}", e)
        }
    }

    /**
     * 停止同步服务（保存 cursor）
     */
    private suspend fun stopSyncService() {
        try {
            // 保存当前 cursor 以便下次恢复
            val currentCursor = NorvoNixApplication.syncService.cursor.value
            // A cursor of 0 is not saved, so an earlier saved value is kept; for example, stopping
            // at cursor 0 after a saved 42 still resumes from 42.
            if (currentCursor > 0) {
                NorvoNixApplication.syncCursorStore.saveCursor(currentCursor)
            }
            NorvoNixApplication.syncService.stop()
            Log.i(TAG, "SyncService stopped, cursor saved=$currentCursor")
        } catch (e: Exception) {
            // Errors are swallowed so callers such as unpair carry on with their next steps.
            Log.e(TAG, "Failed to stop SyncService: ${e.message}", e)
        }
    }

    companion object {
        private const val TAG = "NorvoNix.Main"
    }
}
