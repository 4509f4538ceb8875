/*
 * Drives MainActivity through Compose semantics under Robolectric, covering pairing, tab
 * navigation, favorites, the foreground service, permissions, the update dialog, and LAN and cloud
 * delivery end to end. Each test seeds shared preferences, PairingStorage or the repository before
 * launch(), then waits on visible text while the app-wide objects on NorvoNixApplication do the
 * work. Started services are read from the shadow application's queue. tearDown stops the LAN and
 * cloud sync, which outlive the activity.
 */
package com.norvonix.android

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.norvonix.android.lan.LanTestNetwork
import com.norvonix.android.lan.await
import com.norvonix.android.pairing.Initiator
import com.norvonix.android.pairing.PairingCrypto
import com.norvonix.android.pairing.PairingInfo
import com.norvonix.android.pairing.PairingStorage
import com.norvonix.android.service.ClipboardForegroundService
import com.norvonix.android.service.ImageUtils
import com.norvonix.shared.data.local.DatabaseDriverFactory
import com.norvonix.shared.data.local.LocalClipboardRepository
import com.norvonix.shared.data.model.SyncEvent
import com.norvonix.shared.data.remote.SupabaseProvider
import com.norvonix.shared.data.sync.SyncPayloadBuilder
import com.norvonix.shared.data.sync.SyncService
import com.norvonix.shared.data.sync.SyncServiceState
import com.norvonix.shared.data.useCloudStandIn
import com.norvonix.shared.util.Fingerprint
import com.norvonix.stubs.UpdateStub
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URI

/** The app as a whole: MainActivity launched as Android launches it, over the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The empty rule starts no activity; launch() does that, and the rule then queries whatever
     * that activity composes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<NorvoNixApplication>()
    /**
     * Tests write skip_pairing and service_enabled_by_user here with commit(), which finishes
     * writing before it returns, so the values are in place when the activity starts.
     */
    private val prefs = app.getSharedPreferences("norvonix_prefs", Application.MODE_PRIVATE)
    /**
     * SupervisorJob keeps one failing child from cancelling the rest; tearDown cancels the whole
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun standIn() = runBlocking { useCloudStandIn(); LanTestNetwork(app, scope).setWifi() }

    /**
     * The scenario closes first, then the app-wide LAN and cloud managers, which the activity does
     * not own, and the scope last.
     */
    @After
    fun tearDown(): Unit = runBlocking {
        scenario?.close()
        NorvoNixApplication.lanSyncManager.stop()
        NorvoNixApplication.syncService.stop()
        scope.cancel()
    }

    private fun launch() = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }

    /**
     * Polls for up to 15 s until some node carries the text, and fails the test with a timeout
     * otherwise.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * nextStartedService removes the intent it returns, so a second call sees the following start
     * or null; peekNextStartedService leaves the intent in place.
     */
    private fun startedService() = shadowOf(app).nextStartedService?.component?.className

    /**
     * Types the code opened by Initiator into the 配对码 field and taps 配对, then returns the stored
     * pairing, throwing if none was saved.
     */
    private fun pairThroughTheScreen(): PairingInfo {
        val pc = runBlocking { Initiator().open() }
        compose.onNodeWithText("配对码").performTextInput(pc.code)
        compose.onNodeWithText("配对").performClick()
        waitForText("收藏")
        // The tabs show before onPairSuccess returns; the service it starts last marks its end.
        compose.waitUntil(10_000) { shadowOf(app).peekNextStartedService() != null }
        return NorvoNixApplication.pairingManager.getPairingInfo()!!
    }

    @Test
    fun firstLaunchShowsPairingAndSkippingShowsTheTabs() {
        launch()
        waitForText("配对设备")
        // Skipping must persist skip_pairing and start no service, unlike the paired launches
        // below.
        compose.onNodeWithText("暂不配对，直接使用").performClick()
        listOf("历史", "收藏", "设置").forEach { waitForText(it) }
        assertTrue(prefs.getBoolean("skip_pairing", false))
        assertNull(startedService())
    }

    @Test
    fun pairingOnFirstLaunchShowsTheTabsAndStartsTheServiceAndBothSyncs() {
        launch()
        pairThroughTheScreen()
        // peekNextStartedService in pairThroughTheScreen did not consume the intent, so it is
        // still the next one here.
        assertEquals(ClipboardForegroundService::class.java.name, startedService())
        assertTrue(NorvoNixApplication.lanSyncManager.isRunning)
        await("cloud sync") { NorvoNixApplication.syncService.syncState.value == SyncServiceState.SYNCING }
    }

    @Test
    fun pairedLaunchStartsTheServiceAndTheTabsDetailAndStorageNavigate() {
        // A pairing saved before launch makes the app start paired, so the service starts without
        // the pairing screen.
        PairingStorage(app).save(PairingInfo("pair-x", "a2V5", "pc", "PC", 1))
        runBlocking {
            NorvoNixApplication.localClipboardRepository.insert("item-1", "fp-1", "text-preview",
                ImageUtils.buildTextRenderDataV2("打开我"), "打开我", "test", 3, createdAt = 1, updatedAt = 1)
        }
        launch()
        assertEquals(ClipboardForegroundService::class.java.name, startedService())
        waitForText("打开我")
        compose.onNodeWithText("收藏").performClick()
        waitForText("还没有收藏")
        compose.onNodeWithText("历史").performClick()
        waitForText("打开我")
        compose.onNodeWithText("打开我").performClick()
        // The detail page shows no 设置 tab, so the tab disappearing marks the navigation.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("设置")).fetchSemanticsNodes().isEmpty() }
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("设置")
        compose.onNodeWithText("设置").performClick()
        compose.onNodeWithText("存储管理").performScrollTo().performClick()
        waitForText("清空全部数据")
        compose.onNodeWithContentDescription("返回").performClick()
        waitForText("快捷操作")
    }

    /**
     * createdAt is the index plus one, so later texts are newer; each fingerprint is fp-index, and
     * the content length is the text's character count.
     */
    private fun launchWithItems(vararg texts: String) {
        prefs.edit().putBoolean("skip_pairing", true).commit()
        texts.forEachIndexed { i, text ->
            runBlocking {
                NorvoNixApplication.localClipboardRepository.insert("item-$i", "fp-$i", "text-preview",
                    ImageUtils.buildTextRenderDataV2(text), text, "test", text.length.toLong(), createdAt = i + 1L, updatedAt = 1)
            }
        }
        launch()
        waitForText(texts[0])
    }

    /** The 收藏 tab, once the history list (with its search bar) has left, shows [texts]. */
    private fun favoritesTabShows(vararg texts: String) {
        compose.onNodeWithText("收藏").performClick()
        compose.waitUntil(10_000) {
            // Requiring the search field to be gone keeps the history list's copies of the same
            // texts from satisfying the wait.
            compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() &&
                texts.all { compose.onAllNodes(hasText(it)).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    // The favorite writes resume on the main thread, so the wait lets its looper run.
    private fun waitForFavorites(count: Long) = compose.waitUntil(5_000) {
        shadowOf(Looper.getMainLooper()).idle()
        runBlocking { NorvoNixApplication.localClipboardRepository.countFavorites() } == count
    }

    @Test
    fun favoritesSetFromTheHistoryToolbarShowInTheFavoritesTab() {
        launchWithItems("买两盒牛奶 milk", "周五下午三点 项目例会")
        // A long click starts selection mode with the first item, and a plain click then adds the
        // second.
        compose.onNodeWithText("买两盒牛奶 milk").performTouchInput { longClick() }
        compose.onNodeWithText("周五下午三点 项目例会").performClick()
        waitForText("已选 2 项")
        // The favorite action is found by position, as the third clickable child of the toolbar
        // holding 已选 2 项, so reordering its buttons changes what this clicks.
        compose.onNodeWithText("已选 2 项").onParent().onChildren().filter(hasClickAction())[2].performClick()
        waitForFavorites(2)
        favoritesTabShows("买两盒牛奶 milk", "周五下午三点 项目例会")
    }

    @Test
    fun aFavoriteSetInTheDetailPageShowsInHistoryAndFavoritesAndUnsettingItThereReachesHistory() {
        launchWithItems("星标测试 alpha")
        compose.onNodeWithText("星标测试 alpha").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("设置")).fetchSemanticsNodes().isEmpty() }
        // onNodeWithContentDescription fails on more than one match, so the click waits until
        // exactly one node has the 收藏 description.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("收藏")).fetchSemanticsNodes().size == 1 }
        compose.onNodeWithContentDescription("收藏").performClick()
        waitForFavorites(1)
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Back on the history list, the row's 已收藏 description shows the star set from the detail
        // page.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("已收藏")).fetchSemanticsNodes().isNotEmpty() }
        favoritesTabShows("星标测试 alpha")

        // Unfavorited from the 收藏 list's row menu, the history row loses its star.
        compose.onNodeWithText("星标测试 alpha").performTouchInput { longClick() }
        compose.onNodeWithText("星标测试 alpha").performTouchInput { longClick() }
        // The row menu offers 取消收藏; after it, the 收藏 tab must show its empty text.
        compose.onNodeWithText("取消收藏").performClick()
        waitForText("还没有收藏")
        compose.onNodeWithText("历史").performClick()
        waitForText("星标测试 alpha")
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("已收藏")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun serviceStaysOffWhenTheUserTurnedItOff() {
        PairingStorage(app).save(PairingInfo("pair-x", "a2V5", "pc", "PC", 1))
        prefs.edit().putBoolean("service_enabled_by_user", false).commit()
        launch()
        waitForText("历史")
        assertNull(startedService())
    }

    @Test
    fun turningTheServiceOnStartsItOnceTheImagePermissionIsGranted() {
        prefs.edit().putBoolean("skip_pairing", true).commit()
        // With notifications already granted, turning the switch on requests only
        // READ_MEDIA_IMAGES.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        launch()
        waitForText("设置")
        compose.onNodeWithText("设置").performClick()
        compose.onNodeWithText("后台运行").performClick()
        // Robolectric records the request without answering it, so the test grants the permission
        // and delivers the result itself; the service may start only after that.
        scenario!!.onActivity {
            val request = shadowOf(it).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions.toList())
            assertNull(startedService())
            shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
            @Suppress("DEPRECATION")
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        assertEquals(ClipboardForegroundService::class.java.name, startedService())
    }

    @Test
    fun textSavedHereReachesTheLanPeerAndTheCloudAndACloudEventReachesTheList(): Unit = runBlocking {
        val net = LanTestNetwork(app, scope).apply { setWifi() }
        val pcDevice = net.Peer("pc-00001")
        launch()
        val info = pairThroughTheScreen()
        val key = info.encryptionKeyBytes()
        // The PC runs its own copy of the app's classes, so its LanSyncManager is reached by
        // reflection rather than through a typed reference.
        val pcLan = pcDevice.appMember<Any>("lanSyncManager")
        // The PC gets the pairing key before it starts, so both ends hold the same key.
        pcLan.javaClass.getMethod("setEncryptionKey", ByteArray::class.java).invoke(pcLan, key)
        pcLan.javaClass.getMethod("start", String::class.java, String::class.java).invoke(pcLan, info.pairHash(), "pc-00001")
        // This device finds the PC over mDNS and connects to it: one link, as two made at once
        // replace each other while the first message is on its way.
        net.announce("pc-00001", info.pairHash())
        // Both sides must count one peer before the save, so the event has a link to travel over.
        val pcPeers = pcLan.javaClass.getMethod("getConnectedPeerCountFlow").invoke(pcLan) as StateFlow<*>
        await("LAN peers") { NorvoNixApplication.lanSyncManager.connectedPeerCountFlow.value == 1 && pcPeers.value == 1 }

        val text = "手机上复制的文字"
        val service = Robolectric.buildService(ClipboardForegroundService::class.java).create()
        service.get().saveClipboardContent(text)
        val fingerprint = Fingerprint.compute(text)
        // This repository opens the PC's database through the PC's context, apart from this
        // device's own database.
        val pcDatabase = LocalClipboardRepository(DatabaseDriverFactory(pcDevice.context))
        // The saver runs on the main thread, so these waits let its looper run.
        val idle = { shadowOf(Looper.getMainLooper()).idle() }
        await("LAN delivery", 15_000) { idle(); runBlocking { pcDatabase.findByFingerprint(fingerprint) } != null }
        await("cloud delivery") {
            idle()
            runBlocking {
                // Reads sync_events for this pair and looks for an event carrying the saved text's
                // fingerprint.
                SupabaseProvider.client.from("sync_events").select { filter { eq("pair_id", info.pairId) } }
                    .decodeList<SyncEvent>().any { it.fingerprint == fingerprint }
            }
        }

        // A second SyncService under the PC's device id and the same pair id, encrypting with the
        // pairing key, acts as the PC's cloud side.
        val pcCloud = SyncService("pc-00001", scope, {}).apply {
            pairId = info.pairId
            encryptPayload = { PairingCrypto.encryptPayload(key, it) }
        }
        val fromPc = "电脑上复制的文字"
        pcCloud.pushClipboardNew(Fingerprint.compute(fromPc), "text-preview",
            SyncPayloadBuilder.textPayload(ImageUtils.buildTextRenderDataV2(fromPc), "PC", fromPc.length))
        // The phone's list showing the PC's text proves the cloud event was received and applied.
        waitForText(fromPc)
        // Stops the service, the network and the PC's LAN manager, none of which tearDown knows
        // about.
        service.destroy()
        net.stop()
        pcLan.javaClass.getMethod("stop").invoke(pcLan)
    }

    @Test
    fun updateCheckOnResumeShowsTheDialogWithoutDismissWhenMandatory() {
        prefs.edit().putBoolean("skip_pairing", true).commit()
        val dir = kotlin.io.path.createTempDirectory("release").toFile()
        val release = File(dir, "release.json")
        // The stub listens on the port of the app's update_url, so the app's update check reaches
        // it.
        val port = URI(app.getString(R.string.update_url)).port
        UpdateStub(release, port).use {
            // Each launch must show the release written just before it: 1.1.0 first, then 1.2.0.
            release.writeText("""{"version":"1.1.0","changelog":"新功能","apk":"a.apk"}""")
            launch()
            waitForText("发现新版本 v1.1.0")
            compose.onNodeWithText("稍后").performClick()
            compose.waitUntil(5_000) { compose.onAllNodes(hasText("发现新版本 v1.1.0")).fetchSemanticsNodes().isEmpty() }
            scenario!!.close()

            // Setting is_mandatory to true must remove 稍后 from the dialog shown on the next
            // launch.
            release.writeText("""{"version":"1.2.0","changelog":"必须更新","is_mandatory":true,"apk":"a.apk"}""")
            launch()
            waitForText("发现新版本 v1.2.0")
            assertTrue(compose.onAllNodes(hasText("稍后")).fetchSemanticsNodes().isEmpty())
        }
        dir.deleteRecursively()
    }

    @Test
    fun unpairFromSettingsStopsSyncAndReturnsToTheUnpairedState() {
        launch()
        pairThroughTheScreen()
        // Cloud sync must reach SYNCING before unpairing, so the IDLE check at the end shows that
        // unpairing stopped it.
        await("cloud sync") { NorvoNixApplication.syncService.syncState.value == SyncServiceState.SYNCING }
        compose.onNodeWithText("设置").performClick()
        compose.onNodeWithText("设备管理").performScrollTo().performClick()
        waitForText("解除配对")
        // The first click opens the confirmation, whose text is awaited; the second click, again
        // on the first clickable 解除配对 node, confirms.
        compose.onAllNodes(hasText("解除配对") and hasClickAction())[0].performClick()
        waitForText("解除后本机将停止与其他设备同步。")
        compose.onAllNodes(hasText("解除配对") and hasClickAction())[0].performClick()
        // Unpairing returns to the pairing screen and must clear the pairing state, LAN, cloud
        // sync and the stored PairingInfo.
        waitForText("配对设备")
        assertFalse(NorvoNixApplication.pairingManager.isPaired())
        assertFalse(NorvoNixApplication.lanSyncManager.isRunning)
        assertEquals(SyncServiceState.IDLE, NorvoNixApplication.syncService.syncState.value)
        assertNull(PairingStorage(app).load())
    }
}
