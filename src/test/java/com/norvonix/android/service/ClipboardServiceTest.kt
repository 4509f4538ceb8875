package com.norvonix.android.service

import android.app.Notification
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore.Images.Media
import androidx.test.core.app.ApplicationProvider
import com.norvonix.android.ClipboardSaveActivity
import com.norvonix.android.NorvoNixApplication
import com.norvonix.android.R
import com.norvonix.android.lan.LanSyncManager
import com.norvonix.android.lan.LanSyncServer
import com.norvonix.android.sync.R2UploadClient
import com.norvonix.shared.data.model.LanSyncMessage
import com.norvonix.shared.data.model.LanSyncPayload
import com.norvonix.shared.data.remote.SupabaseProvider
import com.norvonix.shared.data.sync.SyncService
import com.norvonix.shared.data.sync.SyncServiceState
import com.norvonix.shared.data.useCloudStandIn
import com.norvonix.shared.util.Fingerprint
import com.norvonix.stubs.R2WorkerStub
import com.sun.net.httpserver.HttpServer
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/** MediaStore's images table as the system keeps it: _id, _data, date_added; an insert notifies observers. */
class ImagesProvider : ContentProvider() {
    /**
     * Each row is id, data path and date added, in the order of the cursor's columns.
     */
    private val rows = CopyOnWriteArrayList<Array<Any>>()
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(arrayOf(Media._ID, Media.DATA, Media.DATE_ADDED)).apply {
            // Newest first by date_added. Projection, selection and sort arguments are ignored.
            rows.sortedByDescending { it[2] as Long }.forEach { addRow(it) }
        }
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Ids count up from 1, so the first insert gets id 1, the id whose stream the screenshot
        // test registers.
        rows += arrayOf<Any>(rows.size + 1L, values!!.getAsString(Media.DATA), values.getAsLong(Media.DATE_ADDED))
        // The change notice on the new row's URI is what reaches content observers.
        return ContentUris.withAppendedId(uri, rows.size.toLong()).also { context!!.contentResolver.notifyChange(it, null) }
    }
    override fun getType(uri: Uri): String? = null
    /**
     * Deletes and updates change nothing and report zero rows.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ClipboardServiceTest {
    private val app = ApplicationProvider.getApplicationContext<NorvoNixApplication>()
    /**
     * Preferences file whose flags the tests set and check; mode 0 is MODE_PRIVATE.
     */
    private val prefs = app.getSharedPreferences("norvonix_prefs", 0)
    /**
     * With SupervisorJob, one failing child does not cancel the shared scope; tearDown cancels
     * everything at the end.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val pairId = UUID.randomUUID().toString()
    /**
     * The pair id is random for each test instance, so cloudRows sees only this test's rows.
     */
    private val sync = SyncService("phone", scope, {}).also { it.pairId = pairId }
    private val lan = LanSyncManager(app, scope) { _, _ -> }
    private val repo = NorvoNixApplication.localClipboardRepository
    private val clipboard = app.getSystemService(ClipboardManager::class.java)!!
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val closers = mutableListOf<() -> Unit>()
    /**
     * Null when no service is running or it was already destroyed, which keeps tearDown from
     * destroying it twice.
     */
    private var controller: ServiceController<ClipboardForegroundService>? = null

    @Before
    fun setUp() {
        runBlocking { useCloudStandIn() }
        setMember("syncService", sync)
        setMember("lanSyncManager", lan)
        setMember("r2UploadClient", null)
    }

    @After
    fun tearDown() {
        // The service is destroyed before LAN and sync stop. Closers then shut sockets, servers
        // and the stub, and the scope is cancelled last.
        controller?.destroy()
        lan.stop()
        runBlocking { sync.stop() }
        closers.forEach { it() }
        scope.cancel()
    }

    @Test
    fun startShowsLanPeersAndCloudStateAndStopClearsServiceRunning() {
        // start only records a start intent here; the service itself is created through
        // startService below.
        ClipboardForegroundService.start(app)
        assertEquals(ClipboardForegroundService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        runBlocking { sync.start(0) }
        startLan()
        val service = startService()
        assertEquals(1001, shadowOf(service).lastForegroundNotificationId)
        assertTrue(prefs.getBoolean("service_running", false))
        // Polled because the LAN peer and cloud sync connect asynchronously; the text names one
        // LAN peer, the PC, and a connected cloud.
        await("status") { statusText() == "局域网同步：已连接 1 台（PC） · 云同步：已连接" }

        // Destroying through the controller and clearing it lets the test check the stopped state
        // without tearDown destroying the service again.
        controller!!.destroy().also { controller = null }
        assertFalse(prefs.getBoolean("service_running", true))
        assertTrue(shadowOf(service).isForegroundStopped)
        ClipboardForegroundService.stop(app)
        assertEquals(ClipboardForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun copiedTextIsSavedOnceReachesLanAndCloudAndBannersFollowThePreference() {
        val peer = startLan()
        startService()
        copy("hello from the phone")
        val fp = Fingerprint.compute("hello from the phone")
        awaitSaved(fp)
        // The peer keeps raw JSON frames, so the new item is recognised by its fingerprint
        // together with the clipboard_new type.
        await("LAN frame") { peer.any { it.contains(fp) && it.contains("clipboard_new") } }
        await("cloud row") { cloudRows(fp).size == 1 }
        await("success banner") { notifications.getNotification(1002) != null }

        // The same text again, with sync banners off: no second item
        prefs.edit().putBoolean("sync_notification_enabled", false).commit()
        // Clearing the notifications means the checks below see only what the second copy posts.
        app.getSystemService(NotificationManager::class.java)!!.cancelAll()
        copy("hello from the phone")
        // A repeat of the same text sets the foreground notification's title instead of adding an
        // item, and the count staying at 1 confirms it.
        await("saved notice") { notifications.getNotification(1001)?.title() == "已保存" }
        assertNull(notifications.getNotification(1002))
        assertEquals(1L, runBlocking { repo.countAll() })

        // LAN and cloud push off: saved here only
        prefs.edit().putBoolean("lan_push_enabled", false).putBoolean("cloud_push_enabled", false).commit()
        copy("kept on the phone")
        val local = Fingerprint.compute("kept on the phone")
        awaitSaved(local)
        // The 300 ms pause gives a push time to happen before the test checks that neither the
        // cloud nor the peer got it.
        Thread.sleep(300)
        assertTrue(cloudRows(local).isEmpty())
        assertTrue(peer.none { it.contains(local) })
    }

    @Test
    fun copiedLinkTakesTitleSiteAndImageFromThePageAndAFailingPageLeavesAPlainLink() {
        prefs.edit().putBoolean("cloud_push_enabled", false).commit()
        // Local HTTP server on a free port. /article serves Open Graph tags, with an HTML entity
        // in og:title and a page title that differs from it. /gone answers 404 with no body.
        val page = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        page.createContext("/article") { ex ->
            val html = """<html><head><title>fallback</title><meta property="og:title" content="A &amp; B"/>
                <meta property="og:site_name" content="Norvo's News"/><meta property="og:image" content="http://127.0.0.1:${page.address.port}/a.png"/></head></html>"""
            // A length of 0 makes the server send a chunked body of any size.
            ex.sendResponseHeaders(200, 0)
            ex.responseBody.use { it.write(html.toByteArray()) }
        }
        page.createContext("/gone") { ex -> ex.sendResponseHeaders(404, -1); ex.close() }
        page.start()
        closers += { page.stop(0) }
        startService()

        val link = "http://127.0.0.1:${page.address.port}/article"
        copy(link)
        // The metadata must hold the og:title with &amp; decoded, not the page title, plus the
        // site name and the image URL.
        val meta = JSONObject(awaitSaved(Fingerprint.compute(link)).render_data).getJSONObject("metadata")
        assertEquals(listOf("A & B", "Norvo's News", "http://127.0.0.1:${page.address.port}/a.png"),
            listOf(meta.getString("urlTitle"), meta.getString("urlSiteName"), meta.getString("urlImage")))

        val gone = "http://127.0.0.1:${page.address.port}/gone"
        copy(gone)
        // A page that fails leaves the plain link as content and no metadata key.
        val plain = JSONObject(awaitSaved(Fingerprint.compute(gone)).render_data)
        assertEquals(gone, plain.getJSONObject("content").getString("plain"))
        assertFalse(plain.has("metadata"))
    }

    @Test
    fun newScreenshotIsSavedWithThumbnailAndOriginalAndUploadedEncryptedWhenPaired() {
        // The upload client points at the stub worker, so uploads land in worker.bucket.
        val worker = R2WorkerStub(app.getString(R.string.supabase_anon_key)).also { closers += it::close }
        setMember("r2UploadClient", R2UploadClient(worker.url, app.getString(R.string.supabase_anon_key)))
        prefs.edit().putBoolean("screenshot_capture_enabled", true).commit()
        // Registers ImagesProvider under the media authority used by MediaStore URIs, so inserts
        // and queries on EXTERNAL_CONTENT_URI reach it.
        Robolectric.setupContentProvider(ImagesProvider::class.java, "media")
        val png = png(320, 200)
        // The bytes are served for id 1, the id ImagesProvider gives its first row.
        shadowOf(app.contentResolver).registerInputStreamSupplier(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, 1)) {
            ByteArrayInputStream(png)
        }
        startService()
        // DATE_ADDED is in seconds, as MediaStore keeps it; the path lies in a Screenshots folder.
        app.contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(Media.DATA, "/storage/emulated/0/Pictures/Screenshots/Screenshot_1.png")
            put(Media.DATE_ADDED, System.currentTimeMillis() / 1000)
        })

        val fp = Fingerprint.computeImage(png, 320, 200)
        val render = JSONObject(awaitSaved(fp).render_data)
        assertArrayEquals(png, File(render.getString("localOriginalPath")).readBytes())
        assertEquals(ThumbnailStorage.getPath(app, fp), render.getString("thumbnailURL"))
        assertTrue(File(render.getString("thumbnailURL")).length() > 0)

        val payload = cloudRows(fp).single()["payload"] as JsonObject
        // The stored object's key is the pair id, a slash, and the payload's r2_file_id.
        val stored = worker.bucket.getValue("$pairId/${payload["r2_file_id"]!!.jsonPrimitive.content}")
        // The stored object is 16 bytes longer than the PNG and starts with different bytes, so
        // the upload was encrypted rather than copied; e.g. a 1,000-byte PNG is stored as 1,016
        // bytes.
        assertEquals(png.size + 16, stored.size)
        assertFalse(stored.copyOfRange(0, png.size).contentEquals(png))
        assertEquals("png", payload["format"]!!.jsonPrimitive.content)
    }

    @Test
    fun saveActivitySavesTextOrImageAndSavesNothingFromAnEmptyClipboard() {
        val uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, 7)
        val png = png(40, 30)
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(png) }
        // Auto-read is off in this test, so the saves below are meant to come from the activity.
        prefs.edit().putBoolean("auto_read_clipboard_enabled", false).commit()
        val binder = startService().onBind(null)
        // Registers the running service's binder for bindService, so the activity binding to
        // ClipboardForegroundService reaches this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ClipboardForegroundService::class.java), binder)

        clipboard.setPrimaryClip(ClipData.newPlainText("t", "saved by the activity"))
        // The activity gets window focus because Android lets an app read the clipboard only while
        // it has focus.
        val textActivity = Robolectric.buildActivity(ClipboardSaveActivity::class.java).setup().windowFocusChanged(true).get()
        awaitSaved(Fingerprint.compute("saved by the activity"))
        await("finished") { textActivity.isFinishing }

        // An image clip carrying only the content URI whose stream was registered above.
        clipboard.setPrimaryClip(ClipData("image", arrayOf("image/png"), ClipData.Item(uri)))
        Robolectric.buildActivity(ClipboardSaveActivity::class.java).setup().windowFocusChanged(true)
        await("image item") { runBlocking { repo.countByType("image-preview") } == 1L }
        val image = JSONObject(runBlocking { repo.getAll() }.first { it.render_type == "image-preview" }.render_data)
        assertArrayEquals(png, File(image.getString("localOriginalPath")).readBytes())

        clipboard.clearPrimaryClip()
        val empty = Robolectric.buildActivity(ClipboardSaveActivity::class.java).setup().windowFocusChanged(true).get()
        // With an empty clipboard the activity is already finishing once setup and focus are done.
        assertTrue(empty.isFinishing)
        idle(3_000)
        // After 3 s of looper time, still only the text and the image are saved.
        assertEquals(2L, runBlocking { repo.countAll() })
    }

    /**
     * Writes a static field of the application class, which is where the service looks up its
     * collaborators.
     */
    private fun setMember(name: String, value: Any?) =
        NorvoNixApplication::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)

    private fun startService(): ClipboardForegroundService {
        // Only onCreate runs, not onStartCommand; idle(0) then runs what onCreate posted to the
        // main looper.
        controller = Robolectric.buildService(ClipboardForegroundService::class.java).create()
        idle(0)
        return controller!!.get()
    }

    private fun copy(text: String) {
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", text))
        // Running the looper delivers the clipboard change to the service's listener.
        idle(0)
    }

    /** Starts the phone's LAN sync on Wi-Fi and connects a PC peer that keeps every frame it gets. */
    private fun startLan(): List<String> {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // The same pair hash the handshake below carries as userHash; the phone's device id is
        // phone-0001.
        lan.start("pairhash-0123456789", "phone-0001")
        // Connects to the port the server actually bound.
        val socket = Socket(InetAddress.getLoopbackAddress(), lan.server!!.actualPort).also { s -> closers += { s.close() } }
        // The device name PC is what the status text later shows.
        val hello = LanSyncMessage("handshake", LanSyncPayload(userHash = "pairhash-0123456789", deviceId = "pc-0001", deviceName = "PC"))
        // writeFrame puts a length before each message; the reader thread below reads frames back
        // as readInt followed by that many bytes.
        LanSyncServer.writeFrame(DataOutputStream(socket.getOutputStream()), Json.encodeToString(LanSyncMessage.serializer(), hello))
        val frames = CopyOnWriteArrayList<String>()
        thread(isDaemon = true) {
            val input = DataInputStream(socket.getInputStream())
            // Reads until the socket fails or closes; runCatching ends the loop without an error.
            runCatching { while (true) frames += String(ByteArray(input.readInt()).also { input.readFully(it) }) }
        }
        await("peer connected") { lan.connectedPeerCount() == 1 }
        return frames
    }

    private fun cloudRows(fp: String) = runBlocking {
        // Filters on this test's pair id as well as the fingerprint.
        SupabaseProvider.client.from("sync_events").select { filter { eq("fingerprint", fp); eq("pair_id", pairId) } }
            .decodeList<JsonObject>()
    }

    /**
     * Body text of the foreground notification 1001, or null while it is not posted.
     */
    private fun statusText() =
        notifications.getNotification(1001)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()

    /**
     * Polls until the item exists, then reads it again to return it.
     */
    private fun awaitSaved(fp: String) = run {
        await("saved $fp") { runBlocking { repo.findByFingerprint(fp) } != null }
        runBlocking { repo.findByFingerprint(fp)!! }
    }

    /**
     * A solid-colour bitmap compressed losslessly to PNG; tests pass the same width and height to
     * computeImage.
     */
    private fun png(w: Int, h: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(30, 120, 200)) }
            .compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /** Runs the main looper, moving its clock on by [ms]. */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Waits at most [timeoutMs] for [done], running the main looper meanwhile. */
    private fun await(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
        // Unlike the top-level await used by the LAN tests, this one moves the main looper on 100
        // ms each round, so posted and delayed work runs while waiting. The default limit is 15 s.
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle(100)
            Thread.sleep(20)
        }
    }
}
