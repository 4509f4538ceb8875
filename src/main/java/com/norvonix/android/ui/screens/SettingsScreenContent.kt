/*
 * Renders the sync section of the settings screen as a vertical run of rows: a pairing row shown
 * only while unpaired, a cloud sync status row, a LAN status row and a full-sync row with live
 * progress text. Plain booleans come from the caller, while values read from the passed State
 * holders cause this function to recompose when they change. The only writes are setting the two
 * dialog flags and calling the pairing callback or LAN retry from remembered click lambdas. Vector
 * icons missing from the bundled icon set are built on first use and stored in IconCache or
 * CloudIconCache, so each is built once per process. The manual replace groups must stay paired
 * and in order.
 */
package com.norvonix.android.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.PowerOff
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norvonix.android.NorvoNixApplication
import com.norvonix.android.lan.FullSyncProgress
import com.norvonix.android.ui.theme.NorvoNixDanger
import com.norvonix.shared.data.sync.SyncServiceState

/**
 * Plain parameters such as isPaired and lanHasPeers only change when the caller recomposes with
 * new values. State parameters such as syncState and fullSyncProgress are read inside, so a change
 * to them alone recomposes this function.
 */
@Composable
internal fun SettingsScreenContent(isPaired: Boolean, onGoToPairing: () -> Unit, lanIsRunning: Boolean, lanHasPeers: Boolean, isSyncing: Boolean, cloudPullEnabled: MutableState<Boolean>, cloudPushEnabled: MutableState<Boolean>, syncState: State<SyncServiceState>, serviceEnabled: MutableState<Boolean>, lanPeerCount: State<Int>, showLanDetailDialog: MutableState<Boolean>, showFullSyncDialog: MutableState<Boolean>, fullSyncProgress: State<FullSyncProgress?>) {
    // The composer is captured once. Every manual group, remembered slot and change check below
    // goes through it.
    val composer = currentComposer
    // Every startReplaceGroup here is closed by endReplaceGroup(). Adding or removing any
    // branch must keep these pairs balanced in the same order, or the composer's slot table
    // goes out of step.
    composer.startReplaceGroup(1942777197)
    if (!isPaired) {
        val fillMaxWidth = Modifier.fillMaxWidth()
        composer.startReplaceGroup(1942780688)
        // changed() compares onGoToPairing with the instance recorded at this slot last time. A
        // new lambda from the caller replaces the cached click handler, so taps always reach the
        // current callback.
        val pairingChanged = composer.changed(onGoToPairing)
        var pairingValue = composer.rememberedValue()
        // Composer.Empty means nothing has been stored in this slot yet, which is the case on the
        // first composition of this group.
        if (pairingChanged || pairingValue === Composer.Empty) {
            pairingValue = { runPairingAction(onGoToPairing) }
            composer.updateRememberedValue(pairingValue)
        }
        // This slot only ever receives the lambda stored just above, so the cast matches what was
        // written.
        val onPairingClick = pairingValue as () -> Unit
        composer.endReplaceGroup()
        val clickableRow = fillMaxWidth.clickable(onClick = onPairingClick)
        // This 12-unit value serves as the row's vertical padding, the icon-to-text spacer width
        // and the divider's horizontal inset.
        val spacing = 12f
        val paddedRow = clickableRow.padding(horizontal = 16.dp, vertical = spacing.dp)
        Row(paddedRow, Arrangement.Start, Alignment.CenterVertically) {
            // The cache is null until the first unpaired composition in this process. After that
            // the built vector is reused, and the path below is not rebuilt.
            var personAddIcon: ImageVector? = IconCache.personAdd
            if (personAddIcon == null) {
                // The 24×24 viewport means the path coordinates below lie on a 24-unit grid. That
                // grid is scaled to whatever size the Icon modifier gives, which is 20dp here.
                val builder = ImageVector.Builder("Filled.PersonAdd", 24.0f.dp, 24.0f.dp, 24.0f, 24.0f)
                val fill = SolidColor(Color.Black)
                val path = PathBuilder()
                path.moveTo(15.0f, 12.0f)
                path.curveToRelative(2.21f, 0.0f, 4.0f, -1.79f, 4.0f, -4.0f)
                path.reflectiveCurveToRelative(-1.79f, -4.0f, -4.0f, -4.0f)
                path.reflectiveCurveToRelative(-4.0f, 1.79f, -4.0f, 4.0f)
                path.reflectiveCurveToRelative(1.79f, 4.0f, 4.0f, 4.0f)
                path.close()
                path.moveTo(6.0f, 10.0f)
                path.lineTo(6.0f, 7.0f)
                path.lineTo(4.0f, 7.0f)
                path.verticalLineToRelative(3.0f)
                path.lineTo(1.0f, 10.0f)
                path.verticalLineToRelative(2.0f)
                path.horizontalLineToRelative(3.0f)
                path.verticalLineToRelative(3.0f)
                path.horizontalLineToRelative(2.0f)
                path.verticalLineToRelative(-3.0f)
                path.horizontalLineToRelative(3.0f)
                path.verticalLineToRelative(-2.0f)
                path.lineTo(6.0f, 10.0f)
                path.close()
                path.moveTo(15.0f, 14.0f)
                path.curveToRelative(-2.67f, 0.0f, -8.0f, 1.34f, -8.0f, 4.0f)
                path.verticalLineToRelative(2.0f)
                path.horizontalLineToRelative(16.0f)
                path.verticalLineToRelative(-2.0f)
                path.curveToRelative(0.0f, -2.66f, -5.33f, -4.0f, -8.0f, -4.0f)
                path.close()
                // The black fill is not what appears on screen, because the Icon call below tints
                // the vector with the theme's primary colour.
                builder.addPath(path.nodes, fill = fill)
                personAddIcon = builder.build()
                IconCache.personAdd = personAddIcon
            }
            val iconModifier = Modifier.size(20.dp)
            // The content description is null, so the icon carries no accessibility label. The
            // title text beside it is what gets read out.
            Icon(personAddIcon, null, iconModifier, MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(spacing.dp))
            // weight(1f) gives the text column all width left after the 20dp icon and the 12dp
            // spacer.
            val weighted = Modifier.weight(1f)
            Column(weighted, Arrangement.Top, Alignment.Start) {
                val titleStyle = MaterialTheme.typography.bodyMedium
                val titleWeight = FontWeight.SemiBold
                Text("配对设备", color = MaterialTheme.colorScheme.onSurface, fontWeight = titleWeight, style = titleStyle)
                val subtitleStyle = MaterialTheme.typography.bodySmall
                Text("与 PC 端同步剪贴板", color = MaterialTheme.colorScheme.onSurfaceVariant, style = subtitleStyle)
            }
        }
        // The divider is inside the unpaired branch, so it disappears together with the pairing
        // row.
        HorizontalDivider(Modifier.padding(horizontal = spacing.dp))
    }
    composer.endReplaceGroup()
    var cloudIcon: ImageVector?
    if (cloudPullEnabled.value) {
        cloudIcon = Icons.Filled.Cloud
    } else {
        // This uses the same lazy build-once pattern as the pairing icon, but stores into
        // CloudIconCache.
        cloudIcon = CloudIconCache.cloudOff
        if (cloudIcon == null) {
            val builder = ImageVector.Builder("Filled.CloudOff", 24.0f.dp, 24.0f.dp, 24.0f, 24.0f)
            val fill = SolidColor(Color.Black)
            val path = PathBuilder()
            path.moveTo(19.35f, 10.04f)
            path.curveTo(18.67f, 6.59f, 15.64f, 4.0f, 12.0f, 4.0f)
            path.curveToRelative(-1.48f, 0.0f, -2.85f, 0.43f, -4.01f, 1.17f)
            path.lineToRelative(1.46f, 1.46f)
            path.curveTo(10.21f, 6.23f, 11.08f, 6.0f, 12.0f, 6.0f)
            path.curveToRelative(3.04f, 0.0f, 5.5f, 2.46f, 5.5f, 5.5f)
            path.verticalLineToRelative(0.5f)
            path.horizontalLineTo(19.0f)
            path.curveToRelative(1.66f, 0.0f, 3.0f, 1.34f, 3.0f, 3.0f)
            path.curveToRelative(0.0f, 1.13f, -0.64f, 2.11f, -1.56f, 2.62f)
            path.lineToRelative(1.45f, 1.45f)
            path.curveTo(23.16f, 18.16f, 24.0f, 16.68f, 24.0f, 15.0f)
            path.curveToRelative(0.0f, -2.64f, -2.05f, -4.78f, -4.65f, -4.96f)
            path.close()
            path.moveTo(3.0f, 5.27f)
            path.lineToRelative(2.75f, 2.74f)
            path.curveTo(2.56f, 8.15f, 0.0f, 10.77f, 0.0f, 14.0f)
            path.curveToRelative(0.0f, 3.31f, 2.69f, 6.0f, 6.0f, 6.0f)
            path.horizontalLineToRelative(11.73f)
            path.lineToRelative(2.0f, 2.0f)
            path.lineTo(21.0f, 20.73f)
            path.lineTo(4.27f, 4.0f)
            path.lineTo(3.0f, 5.27f)
            path.close()
            path.moveTo(7.73f, 10.0f)
            path.lineToRelative(8.0f, 8.0f)
            path.horizontalLineTo(6.0f)
            path.curveToRelative(-2.21f, 0.0f, -4.0f, -1.79f, -4.0f, -4.0f)
            path.reflectiveCurveToRelative(1.79f, -4.0f, 4.0f, -4.0f)
            path.horizontalLineToRelative(1.73f)
            path.close()
            builder.addPath(path.nodes, fill = fill)
            cloudIcon = builder.build()
            CloudIconCache.cloudOff = cloudIcon
        }
    }
    // The status text follows this precedence. Both flags off gives the "off" text. Pull off with
    // push on gives the "push only" text whatever syncState is. Only with pull on is syncState
    // consulted. Example: pull=false, push=true, syncState=ERROR still yields "仅推送".
    val cloudStatus = if (!cloudPullEnabled.value && !cloudPushEnabled.value) {
        "已关闭"
    } else if (!cloudPullEnabled.value) {
        "仅推送"
    } else {
        // Used as an expression over the enum, this when must cover every SyncServiceState
        // constant. A new constant therefore needs its own branch here before the file compiles
        // again.
        when (syncState.value) {
            SyncServiceState.SYNCING -> "实时连接中"
            SyncServiceState.CATCHING_UP -> "追赶中..."
            SyncServiceState.CURSOR_EXPIRED -> "需要全量同步"
            SyncServiceState.ERROR -> "连接异常"
            SyncServiceState.IDLE -> "未连接"
        }
    }
    // Each branch gets its own group because the two branches make different MaterialTheme reads.
    // With pull off, the colour ignores syncState, matching the status text above.
    val cloudColor = if (!cloudPullEnabled.value) {
        composer.startReplaceGroup(98671923)
        val color = MaterialTheme.colorScheme.onSurfaceVariant
        composer.endReplaceGroup()
        color
    } else {
        composer.startReplaceGroup(98767062)
        val state = syncState.value
        // SYNCING and CATCHING_UP each get a fixed colour. IDLE falls through to the theme's
        // onSurfaceVariant. ERROR and CURSOR_EXPIRED both get NorvoNixDanger.
        val color = if (state == SyncServiceState.SYNCING) {
            Color(0xFF22C55E)
        } else if (state == SyncServiceState.CATCHING_UP) {
            Color(0xFFF59E0B)
        } else if (state != SyncServiceState.ERROR && state != SyncServiceState.CURSOR_EXPIRED) {
            MaterialTheme.colorScheme.onSurfaceVariant
        } else {
            NorvoNixDanger
        }
        composer.endReplaceGroup()
        color
    }
    // The last four arguments occupy the slots that the LAN row fills with its retry flag and
    // handler and its click flag and handler. Here both flags are false and both handlers are
    // null.
    ConnectionStatusRow(cloudIcon, "云端同步", cloudStatus, cloudColor, false, null, false, null)
    // This is declared again at function scope because the earlier spacing exists only inside the
    // unpaired block.
    val spacing = 12f
    HorizontalDivider(Modifier.padding(horizontal = spacing.dp))
    val lanStatus: String
    // The service flag is checked first, so a disabled service shows "后台未运行" even when
    // lanIsRunning is true. Example: service on, running, lanPeerCount=3 gives "已连接 3 台设备".
    if (!serviceEnabled.value) {
        lanStatus = "后台未运行"
    } else if (lanIsRunning) {
        if (lanPeerCount.value > 0) {
            lanStatus = "已连接 " + lanPeerCount.value + " 台设备"
        } else {
            // With the LAN running but no peers, a non-null failure reason from the shared
            // lanSyncManager replaces the searching text. It is read directly whenever this branch
            // composes.
            lanStatus = NorvoNixApplication.lanSyncManager.getFailureReason() ?: "搜索中..."
        }
    } else {
        lanStatus = "等待 WiFi 连接"
    }
    composer.startReplaceGroup(1942875448)
    // Having peers takes precedence over merely running. The service flag is not consulted for
    // this colour.
    val lanColor = if (lanHasPeers) {
        Color(0xFF22C55E)
    } else if (lanIsRunning) {
        Color(0xFFF59E0B)
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant
    }
    composer.endReplaceGroup()
    // Retry and row clickability share one condition: service on, LAN running and zero peers. This
    // is exactly the case where the status shows a failure reason or the searching text.
    val showRetry = serviceEnabled.value && lanIsRunning && lanPeerCount.value == 0
    val lanClickable = serviceEnabled.value && lanIsRunning && lanPeerCount.value == 0
    var lanIcon: ImageVector?
    if (lanHasPeers) {
        lanIcon = Icons.Filled.Wifi
    } else if (!serviceEnabled.value) {
        lanIcon = Icons.Filled.PowerOff
    } else {
        lanIcon = IconCache.wifiOff
        if (lanIcon == null) {
            val builder = ImageVector.Builder("Filled.WifiOff", 24.0f.dp, 24.0f.dp, 24.0f, 24.0f)
            val fill = SolidColor(Color.Black)
            val path = PathBuilder()
            path.moveTo(22.99f, 9.0f)
            path.curveTo(19.15f, 5.16f, 13.8f, 3.76f, 8.84f, 4.78f)
            path.lineToRelative(2.52f, 2.52f)
            path.curveToRelative(3.47f, -0.17f, 6.99f, 1.05f, 9.63f, 3.7f)
            path.lineToRelative(2.0f, -2.0f)
            path.close()
            path.moveTo(18.99f, 13.0f)
            path.curveToRelative(-1.29f, -1.29f, -2.84f, -2.13f, -4.49f, -2.56f)
            path.lineToRelative(3.53f, 3.53f)
            path.lineToRelative(0.96f, -0.97f)
            path.close()
            path.moveTo(2.0f, 3.05f)
            path.lineTo(5.07f, 6.1f)
            path.curveTo(3.6f, 6.82f, 2.22f, 7.78f, 1.0f, 9.0f)
            path.lineToRelative(1.99f, 2.0f)
            path.curveToRelative(1.24f, -1.24f, 2.67f, -2.16f, 4.2f, -2.77f)
            path.lineToRelative(2.24f, 2.24f)
            path.curveTo(7.81f, 10.89f, 6.27f, 11.73f, 5.0f, 13.0f)
            path.verticalLineToRelative(0.01f)
            path.lineTo(6.99f, 15.0f)
            path.curveToRelative(1.36f, -1.36f, 3.14f, -2.04f, 4.92f, -2.06f)
            path.lineTo(18.98f, 20.0f)
            path.lineToRelative(1.27f, -1.26f)
            path.lineTo(3.29f, 1.79f)
            path.lineTo(2.0f, 3.05f)
            path.close()
            path.moveTo(9.0f, 17.0f)
            path.lineToRelative(3.0f, 3.0f)
            path.lineToRelative(3.0f, -3.0f)
            path.curveToRelative(-1.65f, -1.66f, -4.34f, -1.66f, -6.0f, 0.0f)
            path.close()
            builder.addPath(path.nodes, fill = fill)
            lanIcon = builder.build()
            IconCache.wifiOff = lanIcon
        }
    }
    composer.startReplaceGroup(1942899049)
    var retryValue = composer.rememberedValue()
    // This is remembered with no key because it reads none of the parameters.
    // It calls into the shared lanSyncManager each time it runs.
    if (retryValue === Composer.Empty) {
        retryValue = { retryLanSync() }
        composer.updateRememberedValue(retryValue)
    }
    val onRetry = retryValue as () -> Unit
    composer.endReplaceGroup()
    composer.startReplaceGroup(1942903131)
    var lanDetailValue = composer.rememberedValue()
    // This is remembered with no key, so the lambda keeps the showLanDetailDialog instance from
    // the first composition. The caller must keep passing the same MutableState object for the
    // flag to reach the right dialog.
    if (lanDetailValue === Composer.Empty) {
        lanDetailValue = { openLanDetailDialog(showLanDetailDialog) }
        composer.updateRememberedValue(lanDetailValue)
    }
    val onLanDetailClick = lanDetailValue as () -> Unit
    composer.endReplaceGroup()
    ConnectionStatusRow(lanIcon, "局域网加速", lanStatus, lanColor, showRetry, onRetry, lanClickable, onLanDetailClick)
    HorizontalDivider(Modifier.padding(horizontal = spacing.dp))
    // Full sync is offered only with LAN peers and no sync in progress. Example:
    // lanHasPeers=false, isSyncing=false gives alpha 0.5. isSyncing=true keeps alpha at 1.0 but
    // still disables the click.
    val fullSyncEnabled = lanHasPeers && !isSyncing
    val fadedRow = Modifier.fillMaxWidth().alpha(if (!fullSyncEnabled && !isSyncing) 0.5f else 1.0f)
    composer.startReplaceGroup(1942916314)
    var fullSyncValue = composer.rememberedValue()
    // Like the LAN detail handler, this is keyed on nothing and holds the first showFullSyncDialog
    // instance it saw.
    if (fullSyncValue === Composer.Empty) {
        fullSyncValue = { openFullSyncDialog(showFullSyncDialog) }
        composer.updateRememberedValue(fullSyncValue)
    }
    val onFullSyncClick = fullSyncValue as () -> Unit
    composer.endReplaceGroup()
    // clickable comes before padding in the chain, so the padded area is part of the touch target.
    // Passing fullSyncEnabled as the enabled flag blocks taps without removing the modifier.
    val fullSyncRow = fadedRow.clickable(fullSyncEnabled, onClick = onFullSyncClick).padding(horizontal = 16.dp, vertical = spacing.dp)
    Row(fullSyncRow, Arrangement.Start, Alignment.CenterVertically) {
        val fullSyncIcon = Icons.Filled.Sync
        val fullSyncIconModifier = Modifier.size(20.dp)
        composer.startReplaceGroup(1987823939)
        // While a sync runs, the icon takes the same fixed colour that the spinner at the end of
        // the row uses.
        val iconTint = if (isSyncing) {
            Color(0xFFF59E0B)
        } else {
            MaterialTheme.colorScheme.primary
        }
        composer.endReplaceGroup()
        Icon(fullSyncIcon, null, fullSyncIconModifier, iconTint)
        Spacer(Modifier.width(spacing.dp))
        val weighted = Modifier.weight(1f)
        Column(weighted, Arrangement.Top, Alignment.Start) {
            val titleStyle = MaterialTheme.typography.bodyMedium
            val titleWeight = FontWeight.SemiBold
            Text("全量同步", color = MaterialTheme.colorScheme.onSurface, fontWeight = titleWeight, style = titleStyle)
            val progress = fullSyncProgress.value
            // A null progress object gives a null status, which falls to the else branch along
            // with any status string not listed.
            val status = progress?.status
            val progressText = when (status) {
                "syncing" -> {
                    val current = fullSyncProgress.value
                    // Missing fields default to 0, so a syncing status with no counts shows
                    // "接收数据中... 共 0 条".
                    val currentPage = current?.currentPage ?: 0
                    val totalItems = current?.totalItems ?: 0
                    val imageReceived = current?.imageReceived ?: 0
                    val imageTotalExpected = current?.imageTotalExpected ?: 0
                    // Example: currentPage=5, totalItems=5, imageReceived=2, imageTotalExpected=8
                    // gives "数据已写入 5 条 · 接收图片 2/8". With totalItems=0, any received image takes
                    // this first branch, since 0 >= 0.
                    if (imageReceived > 0 && currentPage >= totalItems) {
                        "数据已写入 " + totalItems + " 条 · 接收图片 " + imageReceived + "/" + imageTotalExpected
                    } else if (currentPage > 0) {
                        "写入中 " + currentPage + "/" + totalItems
                    } else {
                        "接收数据中... 共 " + totalItems + " 条"
                    }
                }
                "completed" -> {
                    val current = fullSyncProgress.value
                    "已完成 · 同步 " + (current?.totalItems ?: 0) + " 条，跳过 " + (current?.skippedDuplicates ?: 0) + " 条重复"
                }
                "saving_images" -> {
                    val current = fullSyncProgress.value
                    "保存图片中 " + (current?.imageSaved ?: 0) + "/" + (current?.imageSaveTotal ?: 0)
                }
                "requesting" -> "正在请求..."
                "error" -> {
                    val current = fullSyncProgress.value
                    "失败: " + (current?.error ?: "未知错误")
                }
                else -> if (!lanHasPeers) "仅在局域网连接后可用" else "从局域网设备拉取最近记录"
            }
            val subtitleStyle = MaterialTheme.typography.bodySmall
            val currentProgress = fullSyncProgress.value
            val currentStatus = currentProgress?.status
            composer.startReplaceGroup(1527067344)
            // The status strings here must match those in the text mapping above. A new status
            // needs a branch in both places, or it gets the default text and the theme colour.
            // syncing, saving_images and requesting share one colour.
            val progressColor = when (currentStatus) {
                "syncing" -> Color(0xFFF59E0B)
                "completed" -> Color(0xFF22C55E)
                "saving_images" -> Color(0xFFF59E0B)
                "requesting" -> Color(0xFFF59E0B)
                "error" -> NorvoNixDanger
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            }
            composer.endReplaceGroup()
            Text(progressText, color = progressColor, lineHeight = 16.sp, style = subtitleStyle)
        }
        composer.startReplaceGroup(1987912155)
        // The spinner follows isSyncing alone, not the progress status. Its group stays in place
        // even when the spinner is absent.
        if (isSyncing) {
            CircularProgressIndicator(Modifier.size(18.dp), Color(0xFFF59E0B), 2.dp)
        }
        composer.endReplaceGroup()
    }
}

/**
 * The remembered pairing click lambda calls this, which invokes whatever callback it captured.
 */
private fun runPairingAction(action: () -> Unit) {
    action()
}

/**
 * This reads NorvoNixApplication.lanSyncManager at call time, so a tap reaches the manager held
 * there at that moment.
 */
internal fun retryLanSync() {
    NorvoNixApplication.lanSyncManager.retry()
}

/**
 * This only ever sets the flag to true. Nothing in this file sets it back to false, so closing the
 * dialog belongs to whoever reads the flag.
 */
private fun openLanDetailDialog(state: MutableState<Boolean>) {
    state.value = true
}

/**
 * Like the LAN detail flag, this is only ever set to true here.
 */
private fun openFullSyncDialog(state: MutableState<Boolean>) {
    state.value = true
}

/** The icons SettingsScreenContent builds on first use, kept for every later composition. */
internal object IconCache {
    /**
     * This stays null until the first composition with isPaired false, and the built vector is
     * kept for the rest of the process.
     */
    var personAdd: ImageVector? = null
    /**
     * This is first built when the LAN row has no peers and the service is enabled.
     */
    var wifiOff: ImageVector? = null
}

/** Holds the cloud-off icon, built once like the pairing icon. */
internal object CloudIconCache {
    /**
     * This is first built on the first composition with cloud pull disabled.
     */
    var cloudOff: ImageVector? = null
}
