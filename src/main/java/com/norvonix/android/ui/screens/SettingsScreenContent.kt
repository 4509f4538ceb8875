package com.norvonix.android.ui.screens

import androidx.compose.foundation.ClickableKt
import androidx.compose.foundation.layout.FillElement
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt

import com.norvonix.android.AppHelpers
import com.norvonix.android.NorvoNixApplication
import com.norvonix.android.lan.FullSyncProgress
import com.norvonix.android.ui.theme.NorvoNixDanger
import com.norvonix.shared.data.sync.SyncServiceState

import core.PathBuilder

import draw.AlphaKt

import font.FontWeight

import graphics.Color
import graphics.ColorKt
import graphics.SolidColor

import icons.IconCache

import layout.Arrangement
import layout.ColumnKt
import layout.RowKt
import layout.RowScopeInstance
import layout.RowWeight
import layout.SpacerKt

import material3.ColorSchemeKt
import material3.DividerKt
import material3.IconKt
import material3.ProgressIndicatorKt
import material3.TextKt
import material3.TypographyKt

import node.ComposeUiNode

import runtime.Applier
import runtime.ComposeNodes
import runtime.Composer
import runtime.ComposerImpl
import runtime.MutableState
import runtime.State

import serviceicons.ServiceIcons

import strings.StringHelpers

import syncicons.CloudIconCache
import syncicons.SyncIcons

import ui.Alignment
import ui.ComposedModifierKt
import ui.Modifier

import unit.TextUnitKt

import vector.ImageVector
import vector.ImageVectorBuilder

import wifiicons.WifiIcons

/**
 * This renders the pairing prompt, the cloud and LAN status rows and the full-sync row. The State
 * and MutableState values are read during composition, so changes to them recompose this content.
 * Click handlers write the dialog flags rather than opening dialogs directly.
 */
class SettingsScreenContent(private val isPaired: Boolean, private val onGoToPairing: () -> Unit, private val lanIsRunning: Boolean, private val lanHasPeers: Boolean, private val isSyncing: Boolean, private val cloudPullEnabled: MutableState<Boolean>, private val cloudPushEnabled: MutableState<Boolean>, private val syncState: State<SyncServiceState>, private val serviceEnabled: MutableState<Boolean>, private val lanPeerCount: State<Int>, private val showLanDetailDialog: MutableState<Boolean>, private val showFullSyncDialog: MutableState<Boolean>, private val fullSyncProgress: State<FullSyncProgress?>) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        // When the caller reports no changed inputs and the composer is skipping, the previous
        // output is reused and nothing below runs. State read further down therefore only takes
        // effect once this lambda is recomposed.
        if ((changed and 3) == 2) {
            val skippingComposer = composer as ComposerImpl
            if (skippingComposer.skipping) {
                skippingComposer.skipToGroupEnd()
                return
            }
        }
        val impl = composer as ComposerImpl
        // Every startReplaceGroup here is closed by end(false), and every startReusableNode by
        // end(true). Adding or removing any branch must keep these pairs balanced in the same
        // order, or the composer's slot table goes out of step.
        impl.startReplaceGroup(1942777197)
        val startAlignment = Alignment.Start
        val rowScope = RowScopeInstance
        val centerVertically = Alignment.CenterVertically
        val empty = Composer.Empty
        val modifier = Modifier
        val applier = impl.applier
        if (!isPaired) {
            val fillMaxWidth: FillElement = SizeKt.FillWholeMaxWidth
            impl.startReplaceGroup(1942780688)
            val pairingChanged = impl.changed(onGoToPairing)
            val pairingAction = onGoToPairing
            var pairingValue = impl.rememberedValue()
            // The click lambda is rebuilt only when onGoToPairing changes, or on first
            // composition. Otherwise the remembered instance is reused, so clickable receives an
            // equal callback.
            if (pairingChanged || pairingValue === empty) {
                pairingValue = { runPairingAction(pairingAction) }
                impl.updateRememberedValue(pairingValue)
            }
            val onPairingClick = pairingValue as () -> Unit
            impl.end(false)
            val clickableRow = ClickableKt.clickable(fillMaxWidth, false, null, onPairingClick, 7)
            val spacing = 12f
            val paddedRow = PaddingKt.padding(clickableRow, 16f, spacing)
            val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.Start, centerVertically, impl, 48)
            val rowKeyHash = impl.compoundKeyHash
            val rowLocals = impl.currentCompositionLocalMap
            val rowModifier = ComposedModifierKt.materializeModifier(impl, paddedRow)
            val constructor = ComposeUiNode.Constructor
            // Node creation requires an Applier. Anything else aborts through invalidApplier
            // before a node is started.
            val hasApplier = applier is Applier<*>
            if (!hasApplier) {
                ComposeNodes.invalidApplier()
            }
            impl.startReusableNode()
            // While inserting, a fresh layout node is created. On recomposition the existing node
            // is reused and only its properties below are updated.
            if (impl.inserting) {
                impl.createNode(constructor)
            } else {
                impl.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
            ComposeNodes.set(setMeasurePolicy, impl, rowPolicy)
            val setLocals = ComposeUiNode.SetResolvedCompositionLocals
            ComposeNodes.set(setLocals, impl, rowLocals)
            val setKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The composite key hash is written only on insertion, or when it differs from the
            // stored value, to avoid a redundant node update.
            if (impl.inserting || impl.rememberedValue() != rowKeyHash) {
                AppHelpers.updateCompositeKeyHash(rowKeyHash, impl, rowKeyHash, setKeyHash)
            }
            val setModifier = ComposeUiNode.SetModifier
            ComposeNodes.set(setModifier, impl, rowModifier)
            // The vector is built on first use and stored in IconCache. Every later composition
            // skips the path construction.
            var personAddIcon: ImageVector? = IconCache.personAdd
            if (personAddIcon == null) {
                val builder = ImageVectorBuilder("Filled.PersonAdd", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                val fill = SolidColor(Color.Black)
                val path = PathBuilder(3, false)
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
                ImageVectorBuilder.addPath(builder, path.nodes, fill)
                personAddIcon = builder.build()
                IconCache.personAdd = personAddIcon
            }
            val iconModifier = SizeKt.size(modifier, 20f)
            val colorSchemeLocal = ColorSchemeKt.LocalColorScheme
            IconKt.Icon(personAddIcon, null, iconModifier, impl.consume(colorSchemeLocal).primary, impl, 432, 0)
            SpacerKt.Spacer(impl, SizeKt.width(spacing))
            val weighted = RowWeight.weight(rowScope, modifier)
            val columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, startAlignment, impl, 0)
            val columnKeyHash = impl.compoundKeyHash
            val columnLocals = impl.currentCompositionLocalMap
            val columnModifier = ComposedModifierKt.materializeModifier(impl, weighted)
            if (!hasApplier) {
                ComposeNodes.invalidApplier()
            }
            impl.startReusableNode()
            if (impl.inserting) {
                impl.createNode(constructor)
            } else {
                impl.useNode()
            }
            ComposeNodes.set(setMeasurePolicy, impl, columnPolicy)
            ComposeNodes.set(setLocals, impl, columnLocals)
            if (impl.inserting || impl.rememberedValue() != columnKeyHash) {
                AppHelpers.updateCompositeKeyHash(columnKeyHash, impl, columnKeyHash, setKeyHash)
            }
            ComposeNodes.set(setModifier, impl, columnModifier)
            val typographyLocal = TypographyKt.LocalTypography
            val titleStyle = impl.consume(typographyLocal).bodyMedium
            val titleWeight = FontWeight.SemiBold
            TextKt.Text("配对设备", null, impl.consume(colorSchemeLocal).onSurface, 0L, null, titleWeight, null, 0L, null, null, 0L, 0, false, 0, 0, null, titleStyle, impl, 196614, 0, 65498)
            val subtitleStyle = impl.consume(typographyLocal).bodySmall
            TextKt.Text("与 PC 端同步剪贴板", null, impl.consume(colorSchemeLocal).onSurfaceVariant, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, subtitleStyle, impl, 6, 0, 65530)
            impl.end(true)
            impl.end(true)
            // This divider belongs to the pairing row and is drawn only while unpaired.
            DividerKt.HorizontalDivider(PaddingKt.`padding$default`(modifier, spacing, 0.0f, 2), 0.0f, 0L, impl, 6, 6)
        }
        impl.end(false)
        var cloudIcon: ImageVector?
        if (cloudPullEnabled.value) {
            cloudIcon = SyncIcons.cloudIcon()
        } else {
            cloudIcon = CloudIconCache.cloudOff
            if (cloudIcon == null) {
                // Built once and cached in CloudIconCache.cloudOff, like the pairing icon.
                val builder = ImageVectorBuilder("Filled.CloudOff", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                val fill = SolidColor(Color.Black)
                val path = PathBuilder(3, false)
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
                ImageVectorBuilder.addPath(builder, path.nodes, fill)
                cloudIcon = builder.build()
                CloudIconCache.cloudOff = cloudIcon
            }
        }
        // Push-only mode wins over the live sync state. For example, pull off with push on shows
        // "仅推送" even when syncState is ERROR. Only with pull enabled does syncState choose the
        // text.
        val cloudStatus = if (!cloudPullEnabled.value && !cloudPushEnabled.value) {
            "已关闭"
        } else if (!cloudPullEnabled.value) {
            "仅推送"
        } else {
            when (syncState.value) {
                SyncServiceState.SYNCING -> "实时连接中"
                SyncServiceState.CATCHING_UP -> "追赶中..."
                SyncServiceState.CURSOR_EXPIRED -> "需要全量同步"
                SyncServiceState.ERROR -> "连接异常"
                SyncServiceState.IDLE -> "未连接"
            }
        }
        // The colour follows the pull flag alone. With pull off it stays onSurfaceVariant whether
        // push is on or off.
        val cloudColor = if (!cloudPullEnabled.value) {
            impl.startReplaceGroup(98671923)
            val color = impl.consume(ColorSchemeKt.LocalColorScheme).onSurfaceVariant
            impl.end(false)
            color
        } else {
            impl.startReplaceGroup(98767062)
            val state = syncState.value
            val color = if (state == SyncServiceState.SYNCING) {
                ColorKt.Color(4280468830L)
            } else if (state == SyncServiceState.CATCHING_UP) {
                ColorKt.Color(4294286859L)
            } else if (state != SyncServiceState.ERROR && state != SyncServiceState.CURSOR_EXPIRED) {
                impl.consume(ColorSchemeKt.LocalColorScheme).onSurfaceVariant
            } else {
                NorvoNixDanger
            }
            impl.end(false)
            color
        }
        ConnectionStatusRow(cloudIcon, "云端同步", cloudStatus, cloudColor, false, null, false, null, impl, 48, 240)
        val spacing = 12f
        DividerKt.HorizontalDivider(PaddingKt.`padding$default`(modifier, spacing, 0.0f, 2), 0.0f, 0L, impl, 6, 6)
        val lanStatus: String
        // The checks run in order. A stopped background service is reported first, even if the LAN
        // manager is running. A stopped manager with the service on reads as waiting for WiFi.
        if (!serviceEnabled.value) {
            lanStatus = "后台未运行"
        } else if (lanIsRunning) {
            if (lanPeerCount.value > 0) {
                lanStatus = StringHelpers.wrapNumber(lanPeerCount.value, "已连接 ", " 台设备")
            } else {
                // With no peers, a reported failure reason replaces the searching text. A null
                // reason falls back to "搜索中...".
                lanStatus = NorvoNixApplication.lanSyncManager.failureReason ?: "搜索中..."
            }
        } else {
            lanStatus = "等待 WiFi 连接"
        }
        impl.startReplaceGroup(1942875448)
        // The colour is keyed on lanHasPeers and lanIsRunning, not on serviceEnabled or
        // lanPeerCount. The text and the colour can therefore come from different inputs.
        val lanColor = if (lanHasPeers) {
            ColorKt.Color(4280468830L)
        } else if (lanIsRunning) {
            ColorKt.Color(4294286859L)
        } else {
            impl.consume(ColorSchemeKt.LocalColorScheme).onSurfaceVariant
        }
        impl.end(false)
        // Retry and the detail click apply only when the service is on, the manager runs and zero
        // peers are counted. For example, a count of 1 hides retry and disables the row click.
        val showRetry = serviceEnabled.value && lanIsRunning && lanPeerCount.value == 0
        val lanClickable = serviceEnabled.value && lanIsRunning && lanPeerCount.value == 0
        var lanIcon: ImageVector?
        if (lanHasPeers) {
            lanIcon = WifiIcons.lanConnectedIcon()
        } else if (!serviceEnabled.value) {
            lanIcon = ServiceIcons.serviceOffIcon()
        } else {
            // Cached in IconCache.wifiOff after the first build.
            lanIcon = IconCache.wifiOff
            if (lanIcon == null) {
                val builder = ImageVectorBuilder("Filled.WifiOff", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                val fill = SolidColor(Color.Black)
                val path = PathBuilder(3, false)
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
                ImageVectorBuilder.addPath(builder, path.nodes, fill)
                lanIcon = builder.build()
                IconCache.wifiOff = lanIcon
            }
        }
        impl.startReplaceGroup(1942899049)
        var retryValue = impl.rememberedValue()
        // This is remembered with no key because it reads nothing from the constructor parameters.
        // It calls into the shared lanSyncManager each time it runs.
        if (retryValue === empty) {
            retryValue = { retryLanSync() }
            impl.updateRememberedValue(retryValue)
        }
        val onRetry = retryValue as () -> Unit
        impl.end(false)
        impl.startReplaceGroup(1942903131)
        val lanDetailState = showLanDetailDialog
        var lanDetailValue = impl.rememberedValue()
        // The lambda keeps the showLanDetailDialog instance seen at first composition, since it is
        // remembered without a key.
        if (lanDetailValue === empty) {
            lanDetailValue = { openLanDetailDialog(lanDetailState) }
            impl.updateRememberedValue(lanDetailValue)
        }
        val onLanDetailClick = lanDetailValue as () -> Unit
        impl.end(false)
        ConnectionStatusRow(lanIcon, "局域网加速", lanStatus, lanColor, showRetry, onRetry, lanClickable, onLanDetailClick, impl, 12779568, 0)
        DividerKt.HorizontalDivider(PaddingKt.`padding$default`(modifier, spacing, 0.0f, 2), 0.0f, 0L, impl, 6, 6)
        // Full sync can be started only with a LAN peer present and no sync in progress.
        val fullSyncEnabled = lanHasPeers && !isSyncing
        // The row dims to 0.5 only when it is disabled for lack of peers. While a sync runs it
        // stays at full opacity but ignores clicks.
        val fadedRow = AlphaKt.alpha(SizeKt.FillWholeMaxWidth, if (!fullSyncEnabled && !isSyncing) 0.5f else 1.0f)
        impl.startReplaceGroup(1942916314)
        val fullSyncState = showFullSyncDialog
        var fullSyncValue = impl.rememberedValue()
        // Same as the LAN detail lambda: the remembered closure keeps the first showFullSyncDialog
        // instance it saw.
        if (fullSyncValue === empty) {
            fullSyncValue = { openFullSyncDialog(fullSyncState) }
            impl.updateRememberedValue(fullSyncValue)
        }
        val onFullSyncClick = fullSyncValue as () -> Unit
        impl.end(false)
        // The enabled flag passed to clickable is what blocks taps. The alpha above changes only
        // the appearance.
        val fullSyncRow = PaddingKt.padding(ClickableKt.clickable(fadedRow, fullSyncEnabled, null, onFullSyncClick, 6), 16f, spacing)
        val syncing = isSyncing
        val peersAvailable = lanHasPeers
        val progressState = fullSyncProgress
        val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.Start, centerVertically, impl, 48)
        val rowKeyHash = impl.compoundKeyHash
        val rowLocals = impl.currentCompositionLocalMap
        val rowModifier = ComposedModifierKt.materializeModifier(impl, fullSyncRow)
        val constructor = ComposeUiNode.Constructor
        val hasApplier = applier is Applier<*>
        if (!hasApplier) {
            ComposeNodes.invalidApplier()
        }
        impl.startReusableNode()
        if (impl.inserting) {
            impl.createNode(constructor)
        } else {
            impl.useNode()
        }
        val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
        ComposeNodes.set(setMeasurePolicy, impl, rowPolicy)
        val setLocals = ComposeUiNode.SetResolvedCompositionLocals
        ComposeNodes.set(setLocals, impl, rowLocals)
        val setKeyHash = ComposeUiNode.SetCompositeKeyHash
        if (impl.inserting || impl.rememberedValue() != rowKeyHash) {
            AppHelpers.updateCompositeKeyHash(rowKeyHash, impl, rowKeyHash, setKeyHash)
        }
        val setModifier = ComposeUiNode.SetModifier
        ComposeNodes.set(setModifier, impl, rowModifier)
        val fullSyncIcon = SyncIcons.fullSyncIcon()
        val fullSyncIconModifier = SizeKt.size(modifier, 20f)
        impl.startReplaceGroup(1987823939)
        val iconTint = if (syncing) {
            ColorKt.Color(4294286859L)
        } else {
            impl.consume(ColorSchemeKt.LocalColorScheme).primary
        }
        impl.end(false)
        IconKt.Icon(fullSyncIcon, null, fullSyncIconModifier, iconTint, impl, 432, 0)
        SpacerKt.Spacer(impl, SizeKt.width(spacing))
        val weighted = RowWeight.weight(rowScope, modifier)
        val columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, startAlignment, impl, 0)
        val columnKeyHash = impl.compoundKeyHash
        val columnLocals = impl.currentCompositionLocalMap
        val columnModifier = ComposedModifierKt.materializeModifier(impl, weighted)
        if (!hasApplier) {
            ComposeNodes.invalidApplier()
        }
        impl.startReusableNode()
        if (impl.inserting) {
            impl.createNode(constructor)
        } else {
            impl.useNode()
        }
        ComposeNodes.set(setMeasurePolicy, impl, columnPolicy)
        ComposeNodes.set(setLocals, impl, columnLocals)
        if (impl.inserting || impl.rememberedValue() != columnKeyHash) {
            AppHelpers.updateCompositeKeyHash(columnKeyHash, impl, columnKeyHash, setKeyHash)
        }
        ComposeNodes.set(setModifier, impl, columnModifier)
        val typographyLocal = TypographyKt.LocalTypography
        val titleStyle = impl.consume(typographyLocal).bodyMedium
        val titleWeight = FontWeight.SemiBold
        val colorSchemeLocal = ColorSchemeKt.LocalColorScheme
        TextKt.Text("全量同步", null, impl.consume(colorSchemeLocal).onSurface, 0L, null, titleWeight, null, 0L, null, null, 0L, 0, false, 0, 0, null, titleStyle, impl, 196614, 0, 65498)
        val progress = progressState.value
        val status = progress?.status
        // The branches match fixed status strings. A null progress or any other status shows the
        // idle hint, which depends on whether peers are available.
        val progressText = when (status) {
            "syncing" -> {
                val current = progressState.value
                // Missing counters count as 0. With no progress data, the "syncing" branch reports
                // 0 items.
                val currentPage = current?.currentPage ?: 0
                val totalItems = current?.totalItems ?: 0
                val imageReceived = current?.imageReceived ?: 0
                val imageTotalExpected = current?.imageTotalExpected ?: 0
                // This branch fires once at least one image has arrived and the written page count
                // has reached totalItems. For example, page 50 of 50 with 3 images received
                // selects it. Page 20 of 50 shows write progress instead, and page 0 shows the
                // receiving text.
                if (imageReceived > 0 && currentPage >= totalItems) {
                    AppHelpers.appendCounts("数据已写入 ", totalItems, " 条 · 接收图片 ", imageReceived, "/").append(imageTotalExpected).toString()
                } else if (currentPage > 0) {
                    AppHelpers.formatFraction(currentPage, totalItems, "写入中 ", "/")
                } else {
                    StringHelpers.wrapNumber(totalItems, "接收数据中... 共 ", " 条")
                }
            }
            "completed" -> {
                val current = progressState.value
                "已完成 · 同步 " + (current?.totalItems ?: 0) + " 条，跳过 " + (current?.skippedDuplicates ?: 0) + " 条重复"
            }
            "saving_images" -> {
                val current = progressState.value
                AppHelpers.formatFraction(current?.imageSaved ?: 0, current?.imageSaveTotal ?: 0, "保存图片中 ", "/")
            }
            "requesting" -> "正在请求..."
            "error" -> {
                val current = progressState.value
                "失败: " + (current?.error ?: "未知错误")
            }
            else -> if (!peersAvailable) "仅在局域网连接后可用" else "从局域网设备拉取最近记录"
        }
        val subtitleStyle = impl.consume(typographyLocal).bodySmall
        val currentProgress = progressState.value
        val currentStatus = currentProgress?.status
        impl.startReplaceGroup(1527067344)
        // The colour is chosen from its own read of the status. It must use the same status
        // strings as the text above so the two stay in sync.
        val progressColor = when (currentStatus) {
            "syncing" -> ColorKt.Color(4294286859L)
            "completed" -> ColorKt.Color(4280468830L)
            "saving_images" -> ColorKt.Color(4294286859L)
            "requesting" -> ColorKt.Color(4294286859L)
            "error" -> NorvoNixDanger
            else -> impl.consume(colorSchemeLocal).onSurfaceVariant
        }
        impl.end(false)
        TextKt.Text(progressText, null, progressColor, 0L, null, null, null, 0L, null, null, TextUnitKt.getSp(16), 0, false, 0, 0, null, subtitleStyle, impl, 0, 6, 64506)
        impl.end(true)
        impl.startReplaceGroup(1987912155)
        // The spinner depends on isSyncing, not on the progress status. It can therefore show or
        // hide independently of the subtitle text.
        if (syncing) {
            ProgressIndicatorKt.CircularProgressIndicator(SizeKt.size(modifier, 18f), ColorKt.Color(4294286859L), 2f, 0L, 0, impl, 438, 24)
        }
        impl.end(false)
        impl.end(true)
    }

    /**
     * This runs the caller's pairing callback. It is kept separate so the remembered lambda
     * captures only that callback.
     */
    private fun runPairingAction(action: () -> Unit) {
        action()
    }

    private fun retryLanSync() {
        NorvoNixApplication.lanSyncManager.retry()
    }

    /**
     * Setting the flag is the only effect. Whoever observes showLanDetailDialog shows the dialog
     * and is expected to reset it.
     */
    private fun openLanDetailDialog(state: MutableState<Boolean>) {
        state.value = true
    }

    private fun openFullSyncDialog(state: MutableState<Boolean>) {
        state.value = true
    }
}
