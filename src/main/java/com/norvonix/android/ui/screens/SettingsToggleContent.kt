/*
 * Builds the settings toggle list and the handlers behind it; every toggle value lives in a
 * MutableState the caller owns. A row reads its state to draw the switch, and its change handler
 * first writes the new value into that state, then saves it under a fixed SharedPreferences key
 * with apply(). The service and cloud pull handlers then also call a callback from the caller. Row
 * status colors and the screenshot row's enabled flag and hint are derived from these states and
 * from syncState on each recomposition.
 */
package com.norvonix.android.ui.screens

import android.content.SharedPreferences
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Screenshot
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.norvonix.android.ui.theme.NorvoNixDanger
import com.norvonix.shared.data.sync.SyncServiceState

/** Column body that contains all toggle rows for the Settings screen. */
@Composable
internal fun SettingsToggleContent(
    preferences: SharedPreferences,
    onToggleService: (Boolean) -> Unit,
    onToggleCloudPull: (Boolean) -> Unit,
    hasMediaPermission: Boolean,
    onRequestMediaPermission: () -> Unit,
    serviceEnabled: MutableState<Boolean>,
    cloudPushEnabled: MutableState<Boolean>,
    cloudPullEnabled: MutableState<Boolean>,
    syncState: State<SyncServiceState>,
    autoReadClipboardEnabled: MutableState<Boolean>,
    screenshotCaptureEnabled: MutableState<Boolean>,
    syncImagesEnabled: MutableState<Boolean>,
    syncNotificationEnabled: MutableState<Boolean>,
) {
    // 1. Background service toggle
    CompactToggleRow(
        icon = Icons.Filled.PowerSettingsNew,
        label = "后台运行",
        checked = serviceEnabled.value,
        onCheckedChange = { checked ->
            onServiceToggled(preferences, onToggleService, serviceEnabled, checked)
        },
        statusColor = if (serviceEnabled.value) {
            // The service row gets a status color only while the service toggle is on; when it is
            // off, null is passed and the row shows no status color.
            Color(0xFF22C55E)
        } else null,
    )

    HorizontalDivider(modifier = Modifier.padding(horizontal = 12.dp))

    // 2. Cloud push toggle
    CompactToggleRow(
        icon = Icons.Filled.Cloud,
        label = "云端推送",
        checked = cloudPushEnabled.value,
        onCheckedChange = { checked ->
            onCloudPushToggled(preferences, cloudPushEnabled, checked)
        },
    )

    HorizontalDivider(modifier = Modifier.padding(horizontal = 12.dp))

    // 3. Cloud pull toggle + status color
    CompactToggleRow(
        icon = Icons.Filled.Cloud,
        label = "云端接收",
        checked = cloudPullEnabled.value,
        onCheckedChange = { checked ->
            onCloudPullToggled(preferences, onToggleCloudPull, cloudPullEnabled, checked)
        },
        statusColor = if (cloudPullEnabled.value) {
            // The pull row's color depends on syncState only while pull is enabled. For example,
            // pull on and ERROR gives NorvoNixDanger, and pull on and SYNCING gives the fixed
            // color. Any other sync state, or pull off in any state, gives null.
            when (syncState.value) {
                SyncServiceState.SYNCING -> Color(0xFF22C55E)
                // ERROR and CURSOR_EXPIRED share one branch, so both show the same danger color.
                SyncServiceState.ERROR,
                SyncServiceState.CURSOR_EXPIRED -> NorvoNixDanger
                else -> null
            }
        } else null,
    )

    HorizontalDivider(modifier = Modifier.padding(horizontal = 12.dp))

    // 4. Auto-read clipboard toggle
    CompactToggleRow(
        icon = Icons.Filled.ContentPaste,
        label = "自动读取剪贴板",
        checked = autoReadClipboardEnabled.value,
        onCheckedChange = { checked ->
            onAutoReadClipboardToggled(preferences, autoReadClipboardEnabled, checked)
        },
    )

    HorizontalDivider(modifier = Modifier.padding(horizontal = 12.dp))

    // 5. Screenshot capture toggle
    CompactToggleRow(
        icon = Icons.Filled.Screenshot,
        label = "截图自动捕获",
        checked = screenshotCaptureEnabled.value,
        onCheckedChange = { checked ->
            onScreenshotToggled(
                hasMediaPermission = hasMediaPermission,
                onRequestMediaPermission = onRequestMediaPermission,
                preferences = preferences,
                screenshotCaptureEnabled = screenshotCaptureEnabled,
                checked = checked,
            )
        },
        description = when {
            // The service check comes first, so with the service off and no permission only the
            // service hint shows. The permission hint appears only once the service is on.
            !serviceEnabled.value -> "需开启后台运行"
            !hasMediaPermission -> "需要权限"
            else -> null
        },
        enabled = serviceEnabled.value,
    )

    HorizontalDivider(modifier = Modifier.padding(horizontal = 12.dp))

    // 6. Image sync toggle
    CompactToggleRow(
        icon = Icons.Filled.Image,
        label = "图片同步",
        checked = syncImagesEnabled.value,
        onCheckedChange = { checked ->
            onSyncImagesToggled(preferences, syncImagesEnabled, checked)
        },
    )

    HorizontalDivider(modifier = Modifier.padding(horizontal = 12.dp))

    // 7. Sync notification toggle
    CompactToggleRow(
        icon = Icons.Filled.Notifications,
        label = "同步通知",
        checked = syncNotificationEnabled.value,
        onCheckedChange = { checked ->
            onSyncNotificationToggled(preferences, syncNotificationEnabled, checked)
        },
    )
}

/**
 * Switching on without media permission starts the permission request but does not wait for its
 * result. The state and preference are set to checked either way. Switching off never requests
 * permission.
 */
internal fun onScreenshotToggled(
    hasMediaPermission: Boolean,
    onRequestMediaPermission: () -> Unit,
    preferences: SharedPreferences,
    screenshotCaptureEnabled: MutableState<Boolean>,
    checked: Boolean,
) {
    if (checked && !hasMediaPermission) {
        onRequestMediaPermission()
    }
    screenshotCaptureEnabled.value = checked
    // The key is fixed and must match the code that reads this setting. apply() updates the
    // in-memory preferences at once and writes to disk in the background.
    preferences.edit().putBoolean("screenshot_capture_enabled", checked).apply()
}

/**
 * The order is state, then preference, then callback. Because apply() has already updated the
 * in-memory preferences, code inside onToggleService that reads "service_enabled_by_user" sees the
 * new value.
 */
internal fun onServiceToggled(
    preferences: SharedPreferences,
    onToggleService: (Boolean) -> Unit,
    serviceEnabled: MutableState<Boolean>,
    checked: Boolean,
) {
    serviceEnabled.value = checked
    preferences.edit().putBoolean("service_enabled_by_user", checked).apply()
    onToggleService(checked)
}

/**
 * Same order as onServiceToggled: state, then preference under "cloud_pull_enabled", then the
 * caller's callback.
 */
internal fun onCloudPullToggled(
    preferences: SharedPreferences,
    onToggleCloudPull: (Boolean) -> Unit,
    cloudPullEnabled: MutableState<Boolean>,
    checked: Boolean,
) {
    cloudPullEnabled.value = checked
    preferences.edit().putBoolean("cloud_pull_enabled", checked).apply()
    onToggleCloudPull(checked)
}

/**
 * Push has no callback here, so the stored flag and the state are the only effects of this toggle
 * in this file.
 */
internal fun onCloudPushToggled(
    preferences: SharedPreferences,
    cloudPushEnabled: MutableState<Boolean>,
    checked: Boolean,
) {
    cloudPushEnabled.value = checked
    preferences.edit().putBoolean("cloud_push_enabled", checked).apply()
}

/**
 * Saves the state and the "auto_read_clipboard_enabled" preference together, so the UI and the
 * stored setting match after each change.
 */
internal fun onAutoReadClipboardToggled(
    preferences: SharedPreferences,
    autoReadClipboardEnabled: MutableState<Boolean>,
    checked: Boolean,
) {
    autoReadClipboardEnabled.value = checked
    preferences.edit().putBoolean("auto_read_clipboard_enabled", checked).apply()
}

/**
 * Same pattern as the push handler, saved under "sync_images_enabled".
 */
internal fun onSyncImagesToggled(
    preferences: SharedPreferences,
    syncImagesEnabled: MutableState<Boolean>,
    checked: Boolean,
) {
    syncImagesEnabled.value = checked
    preferences.edit().putBoolean("sync_images_enabled", checked).apply()
}

/**
 * Same pattern, saved under "sync_notification_enabled". Nothing else is notified when this value
 * changes.
 */
internal fun onSyncNotificationToggled(
    preferences: SharedPreferences,
    syncNotificationEnabled: MutableState<Boolean>,
    checked: Boolean,
) {
    syncNotificationEnabled.value = checked
    preferences.edit().putBoolean("sync_notification_enabled", checked).apply()
}
