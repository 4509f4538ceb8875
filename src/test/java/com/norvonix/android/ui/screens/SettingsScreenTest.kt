/*
 * Drives SettingsScreen and StorageManagementScreen in Robolectric against the app's own
 * singletons: the cloud sync test server, the app's LanSyncManager and SyncService, the shared
 * preferences and the clipboard repository. A LanTestNetwork can also host peer devices. show()
 * routes some of the screen's callbacks into the calls list, where the tests only check that they
 * were invoked, and routes unpairing and cloud pull into the real managers. setUp must run
 * useCloudStandIn before managers(). A test that re-runs app.onCreate calls managers() again to
 * pick up the instances the app holds afterwards. Rows are found by their Chinese labels, so
 * changing a string breaks these tests.
 */
package com.norvonix.android.ui.screens

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.norvonix.android.NorvoNixApplication
import com.norvonix.android.lan.LanTestNetwork
import com.norvonix.android.lan.TEST_PAIR_HASH
import com.norvonix.android.R
import com.norvonix.android.lan.LanSyncManager
import com.norvonix.android.pairing.GroupMemberInsert
import com.norvonix.android.pairing.PairingInfo
import com.norvonix.android.pairing.PairingStorage
import com.norvonix.android.ui.theme.NorvoNixTheme
import com.norvonix.shared.data.local.DatabaseDriverFactory
import com.norvonix.shared.data.local.LocalClipboardRepository
import com.norvonix.shared.data.remote.SupabaseProvider
import com.norvonix.shared.data.sync.SyncService
import com.norvonix.shared.data.sync.SyncServiceState
import com.norvonix.shared.data.useCloudStandIn
import com.norvonix.stubs.UpdateStub
import io.github.jan.supabase.postgrest.from
import java.io.File
import java.net.URI
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1300dp")
class SettingsScreenTest {
    private val app get() = ApplicationProvider.getApplicationContext<NorvoNixApplication>()
    private val compose = createAndroidComposeRule<ComponentActivity>()

    /** The compose rule's host activity is no part of the app's manifest: register it first. */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(compose)

    /**
     * SupervisorJob keeps one failing launched job from cancelling the others; tearDown cancels
     * the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val prefs get() = app.getSharedPreferences("norvonix_prefs", Context.MODE_PRIVATE)
    private val repo get() = NorvoNixApplication.localClipboardRepository
    private lateinit var lan: LanSyncManager
    private lateinit var sync: SyncService
    private val net = LanTestNetwork(app, scope)
    /**
     * Records, in order, the callbacks the screen invokes, for the final equality checks.
     */
    private val calls = mutableListOf<String>()
    /**
     * Compose state, so the unpair callback setting it to false recomposes SettingsScreen into its
     * unpaired form.
     */
    private var paired by mutableStateOf(true)

    @Before
    fun setUp() = runBlocking {
        useCloudStandIn()
        net.setWifi()
        managers()
    }

    @After
    fun tearDown() = runBlocking {
        // Stops LAN and cloud sync before the test network they run on, then cancels the scope
        // that the collectors and callbacks launched into.
        lan.stop()
        sync.stop()
        net.stop()
        scope.cancel()
    }

    /** The managers the app built (again after a restart); cloud sync in a pair of its own. */
    private fun managers() {
        lan = NorvoNixApplication.lanSyncManager
        // Keeps a pair id that is already set, so a paired relaunch keeps its own. Otherwise a
        // random id isolates this run's cloud events.
        sync = NorvoNixApplication.syncService.also { if (it.pairId == null) it.pairId = "pair-${UUID.randomUUID()}" }
    }

    /** The screen as the main scaffold shows it, with MainActivity's ways of unpairing and of turning cloud pull on and off. */
    private fun show(hasMediaPermission: Boolean = true) = compose.setContent {
        NorvoNixTheme {
            // Unpairing runs app.onUnpaired before flipping paired. The cloud pull callback starts
            // sync with 0 or stops it. Both run in scope, off the main thread.
            SettingsScreen(true, hasMediaPermission, paired, { calls += "pairing" }, { calls += "permission" }, {},
                { calls += "service $it" }, { scope.launch { app.onUnpaired(); paired = false } },
                { on -> scope.launch { if (on) sync.start(0) else sync.stop() } }, { calls += "storage" })
        }
    }

    /**
     * Frames are advanced here, on the main thread, so a dialog that a background result opens is
     * composed where a real device composes it.
     */
    private fun waitFor(text: String) {
        // Real time bounds the loop at 15 s. Each pass advances the compose clock one frame and
        // sleeps 20 ms so background work can post results. When the limit passes, check throws an
        // IllegalStateException naming the awaited text.
        val end = System.currentTimeMillis() + 15_000
        while (compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $text" }
            compose.mainClock.advanceTimeByFrame()
            Thread.sleep(20)
        }
    }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    @Test
    fun togglesWriteTheirPreferencesAndTheCloudRowFollowsTheSyncService() {
        // Without media permission, the capture toggle goes through the permission callback, which
        // must appear in calls exactly once.
        show(hasMediaPermission = false)
        compose.onNodeWithText("未连接").assertExists()
        // The cloud pull row is clicked three times. The first click leaves "仅推送", the second
        // starts the SyncService through show()'s lambda, and the third stops it, so
        // cloud_pull_enabled ends false.
        click("云端接收")
        waitFor("仅推送")
        click("云端接收")
        waitFor("实时连接中")
        assertEquals(SyncServiceState.SYNCING, sync.syncState.value)
        // The assertions below require that two clicks on the capture toggle end with
        // screenshot_capture_enabled true and a single "permission" call.
        click("截图自动捕获")
        click("截图自动捕获")
        compose.onNodeWithText("需要权限").assertExists()
        // Each of these five rows is clicked once. Together they must leave their preferences
        // false and send "service false", with the background-running row showing as off.
        listOf("云端推送", "自动读取剪贴板", "图片同步", "同步通知", "后台运行").forEach(::click)
        compose.onNodeWithText("后台未运行").assertExists()
        compose.onNodeWithText("需开启后台运行").assertExists()
        click("云端接收")
        waitFor("已关闭")
        // Stopping is asynchronous, so the state is awaited rather than asserted at once.
        compose.waitUntil(5_000) { sync.syncState.value == SyncServiceState.IDLE }
        assertEquals(listOf("permission", "service false"), calls)
        // Only keys ending in _enabled or _by_user are compared, so other preferences the app
        // writes do not affect this check.
        assertEquals(mapOf("cloud_pull_enabled" to false, "screenshot_capture_enabled" to true, "cloud_push_enabled" to false,
            "auto_read_clipboard_enabled" to false, "sync_images_enabled" to false, "sync_notification_enabled" to false,
            "service_enabled_by_user" to false), prefs.all.filterKeys { it.endsWith("_enabled") || it.endsWith("_by_user") })
    }

    @Test
    fun lanRowRetriesCopiesTheDiagnosticAndFullSyncsFromAPeerToTheEnd() = runBlocking {
        val diagnostics = CopyOnWriteArrayList<Any?>()
        // Collects every diagnostic value, nulls included, so the retry shows up in the sequence.
        scope.launch { lan.diagnosticFlow.collect { diagnostics += it } }
        lan.start(HASH, "phone-001")
        show()
        waitFor("未发现其他设备")
        click("重试")
        // Passes once the last null is neither the first nor the last entry. For [d0, null, d1]
        // the index 1 lies in 1 until 2, so a cleared diagnostic was followed by a new one. For
        // [null, d0] the index 0 fails.
        compose.waitUntil(5_000) { diagnostics.indexOfLast { it == null } in 1 until diagnostics.lastIndex && lan.isRunning }

        click("局域网加速")
        click(app.getString(R.string.lan_detail_copy))
        // The detail dialog's copy button must put a text on the clipboard that starts with the
        // running state and names WIFI, which net.setWifi arranged.
        val copied = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied, copied.startsWith("isRunning: true\n") && "networkType: WIFI" in copied)
        click("关闭")

        val now = System.currentTimeMillis()
        val pc = net.peer(HASH, "pc-00001")
        // The peer has its own database through its own context. pc-1 was created two days ago and
        // pc-2 twenty days ago.
        LocalClipboardRepository(DatabaseDriverFactory(pc.context)).run {
            insert("pc-1", "fp-pc-1", "text-preview", "{}", "来自 PC", "PC", 5, false, now - 2 * DAY, now)
            insert("pc-2", "fp-pc-2", "text-preview", "{}", "太旧了", "PC", 3, false, now - 20 * DAY, now)
        }
        net.announce("pc-00001")
        waitFor("已连接 1 台设备")
        click("全量同步")
        // The peer's label is read from the manager; single() fails unless exactly one peer is
        // connected.
        click(lan.connectedPeersFlow.value.single().second)
        click("下一步")
        // With the 7-day window, pc-1 (two days old) is synced and pc-2 (twenty days old) is not,
        // which the awaited completion text and the lookups below confirm.
        click("最近 7 天")
        click("开始同步")
        waitFor("已完成 · 同步 1 条，跳过 0 条重复")
        assertNotNull(repo.findByFingerprint("fp-pc-1"))
        assertNull(repo.findByFingerprint("fp-pc-2"))
    }

    @Test
    fun retentionIsSavedAndCleansOldItemsNowAndAtStart() = runBlocking {
        val now = System.currentTimeMillis()
        // old and fav are ten days old and new is one day old. gone is thirty days old and was
        // soft-deleted twenty days ago.
        repo.insert("old", "fp-old", "text-preview", "{}", "old", "app", 3, false, now - 10 * DAY, now)
        repo.insert("fav", "fp-fav", "text-preview", "{}", "fav", "app", 3, true, now - 10 * DAY, now)
        repo.insert("new", "fp-new", "text-preview", "{}", "new", "app", 3, false, now - DAY, now)
        repo.insert("gone", "fp-gone", "text-preview", "{}", "gone", "app", 4, false, now - 30 * DAY, now)
        repo.softDelete("fp-gone", now - 20 * DAY)
        show()
        compose.onNodeWithText("永久").assertExists()
        click("记录保留")
        click("7 天")
        // Choosing 7 days leaves fav and new counted. old is soft-deleted, fav survives as a
        // favorite, and gone, already deleted long before the window, is removed outright.
        compose.waitUntil(5_000) { runBlocking { repo.countAll() } == 2L }
        assertEquals(7, prefs.getInt("retention_days", 0))
        assertTrue(repo.findById("old")!!.deleted_at != null)
        assertNull(repo.findById("gone"))

        // At the next start the saved choice applies again.
        prefs.edit().putInt("retention_days", 1).apply()
        // onCreate reruns the startup cleanup with 1 day. new was exactly one day old at insert
        // and is past the cutoff by now, so only the favorite stays.
        app.onCreate()
        compose.waitUntil(5_000) { runBlocking { repo.countAll() } == 1L }
        assertEquals("fav", repo.getAll().single().id)
    }

    @Test
    fun deviceManagementListsThePairAndUnpairReturnsToThePrompt() = runBlocking {
        val pairId = "pair-${UUID.randomUUID()}"
        // The member row goes to the cloud server and the pairing to local storage, so the
        // relaunch sees a paired device whose name the management screen lists.
        SupabaseProvider.client.from("group_members").insert(GroupMemberInsert(pairId, "pc-00001", "书房电脑"))
        PairingStorage(app).save(PairingInfo(pairId, "a2V5", "pc-00001", "书房电脑", 1))
        app.onCreate() // a paired launch
        managers()
        show()
        // While the app is paired, the "配对设备" prompt is absent; it appears only after unpairing.
        compose.onNodeWithText("配对设备").assertDoesNotExist()
        click("设备管理")
        waitFor("书房电脑")
        click("解除配对")
        // The first click opens a confirmation. Index 1 is the dialog's button, because index 0 is
        // the row with the same label.
        compose.onAllNodesWithText("解除配对")[1].performClick()
        waitFor("配对设备")
        assertNull(PairingStorage(app).load())
        screenshot("settings-unpaired")
    }

    @Test
    fun checkForUpdateShowsTheNoUpdateOrTheUpdateDialog() {
        val dir = kotlin.io.path.createTempDirectory("release").toFile()
        UpdateStub(File(dir, "release.json"), URI(app.getString(R.string.update_url)).port).use {
            // With the clock stopped, frames move only through waitFor and the explicit
            // advanceTimeByFrame calls, so each closed dialog is checked after exactly one frame.
            compose.mainClock.autoAdvance = false
            show()
            click("检查更新")
            // No release.json exists yet, so the check reports that no update is available.
            waitFor("当前已是最新版本")
            click("确定")
            compose.mainClock.advanceTimeByFrame()
            compose.onNodeWithText("当前已是最新版本").assertDoesNotExist()
            // 1.1.0 is newer than the installed version, so the second check opens the update
            // dialog.
            File(dir, "NorvoNix-1.1.0.apk").writeBytes(ByteArray(16))
            File(dir, "release.json").writeText("""{"version":"1.1.0","changelog":"修复若干问题","apk":"NorvoNix-1.1.0.apk"}""")
            click("检查更新")
            waitFor("发现新版本 v1.1.0")
            click("稍后")
            compose.mainClock.advanceTimeByFrame()
            compose.onNodeWithText("发现新版本 v1.1.0").assertDoesNotExist()
        }
    }

    @Test
    fun storageManagementCountsAndClearsOnlyAfterConfirming() = runBlocking {
        // Inserts one favorite text row and one image row; the image row has no size.
        repo.insert("t", "fp-t", "text-preview", "{}", "t", "app", 1, true, 1, 1)
        repo.insert("i", "fp-i", "image-preview", "{}", "", "app", null, false, 2, 2)
        val thumbnails = File(app.filesDir, "images/thumbnails").apply { mkdirs() }
        // 2048 bytes show as "2.0 KB": 2048 / 1024 = 2.0.
        File(thumbnails, "fp-i.jpg").writeBytes(ByteArray(2048))
        compose.setContent { NorvoNixTheme { StorageManagementScreen { calls += "back" } } }
        waitFor("2.0 KB")
        compose.onNodeWithText("剪贴板记录 · 共 2 条").assertExists()
        // text, image and favorite: one each
        assertEquals(3, compose.onAllNodesWithText("1 条").fetchSemanticsNodes().size)
        click("清空全部数据")
        // Cancelling must leave both rows in place; only "确认清空" clears them.
        click("取消")
        assertEquals(2L, repo.countAll())
        click("清空全部数据")
        click("确认清空")
        waitFor("剪贴板记录 · 共 0 条")
        assertEquals(0L, repo.countAll())
        assertNull(repo.findById("t"))
        // Clearing also deletes the thumbnail files under filesDir/images/thumbnails, not just the
        // rows.
        assertTrue(thumbnails.listFiles()!!.isEmpty())
        compose.onNodeWithContentDescription("返回").performClick()
        assertEquals(listOf("back"), calls)
    }

    @Test
    fun screenshotPaired() = runBlocking {
        // Both managers are started so the screenshot shows the paired, running state.
        sync.start(0)
        lan.start(HASH, "phone-001")
        show()
        waitFor("未发现其他设备")
        screenshot("settings-paired")
    }

    /** The activity's window drawn into a PNG under target/. */
    private fun screenshot(name: String) {
        compose.waitForIdle()
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Draws on the calling thread after waitForIdle, at the decor view's laid-out size.
        view.draw(Canvas(bitmap))
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private companion object {
        const val HASH = TEST_PAIR_HASH
        /**
         * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
         */
        const val DAY = 86_400_000L
    }
}
