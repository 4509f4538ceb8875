/*
 * Runs device A's LanSyncManager against peers on loopback, with LanTestNetwork providing Wi-Fi
 * and mDNS and each test stepping discovery by hand through announce. The tests cover the
 * handshake, live text and images, pair-hash refusal, full sync, encryption keys, network loss,
 * heartbeat timeouts, duplicate links and busy resolves. Messages that A receives collect in
 * events, and peers are driven by reflection through call.
 */
package com.norvonix.android.lan

import android.app.Application
import android.net.ConnectivityManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.norvonix.android.NorvoNixApplication
import com.norvonix.android.service.OriginalImageStorage
import com.norvonix.android.service.ThumbnailStorage
import com.norvonix.shared.data.local.DatabaseDriverFactory
import com.norvonix.shared.data.local.LocalClipboardRepository
import com.norvonix.shared.data.model.LanSyncMessage
import com.norvonix.shared.data.model.LanSyncPayload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Two devices over loopback: this test's LanSyncManager (device A) and a peer running a second
 * copy of the app's classes (own NorvoNixApplication, database and files). Robolectric's NSD
 * shadow records registrations and browsers but finds and resolves nothing, so [announce] plays
 * the mDNS network.
 */
@RunWith(RobolectricTestRunner::class)
class LanSyncManagerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val cm = app.getSystemService(ConnectivityManager::class.java)!!
    /**
     * The callback runs off the test thread, so a copy-on-write list lets it add messages while
     * tests read them.
     */
    private val events = CopyOnWriteArrayList<LanSyncMessage>()
    private val a = LanSyncManager(app, scope) { message, _ -> events += message }
    private val net = LanTestNetwork(app, scope)

    /**
     * Every test starts on Wi-Fi unless it turns Wi-Fi off first; a start off Wi-Fi leaves sync
     * stopped.
     */
    @Before
    fun onWifi() = setWifi(true)

    /**
     * Stops A, then the peers that LanTestNetwork made, then every coroutine in the scope.
     */
    @After
    fun tearDown() {
        a.stop()
        net.stop()
        scope.cancel()
    }

    @Test
    fun handshakeThenLiveTextAndImageReachThePeer() {
        a.start(HASH, "devA-0001")
        val b = peer(HASH, "devB-0001")
        // B could not take the default port, so it advertises the port it really bound
        assertNotEquals(registeredPort("devA-0001"), announce("devB-0001"))
        // Both sides must count the link, since each keeps its own peer table.
        await("connected") { a.connectedPeerCount() == 1 && b.call("connectedPeerCount") == 1 }
        assertEquals(listOf("devB-0001"), a.connectedPeersFlow.value.map { it.first })
        assertEquals(1, a.diagnosticFlow.value!!.connectedCount)
        // With a peer connected, there is no failure reason to show.
        assertNull(a.getFailureReason())

        b.call("broadcastSyncEvent", "clipboard_new", "fp-text", "text-preview", "{\"text\":\"hi\"}")
        await("text event") { events.isNotEmpty() }
        // single() also fails if the peer sent more than one event.
        val p = events.single().payload!!
        assertEquals(listOf("sync_event", "devB-0001", "clipboard_new", "fp-text", "text-preview", "{\"text\":\"hi\"}"),
            listOf(events.single().type, p.fromDeviceId, p.eventType, p.fingerprint, p.renderType, p.payload))

        // 100 000 bytes whose values repeat 0 to 127 and then -128 to -1, so any reordering or
        // truncation fails assertArrayEquals.
        val png = ByteArray(100_000) { it.toByte() }
        b.call("broadcastImageTransfer", "fp-img", png)
        var got: ByteArray? = null
        // Polls until A holds bytes for fp-img and keeps them for the comparison.
        await("image") { a.removeLanImage("fp-img")?.also { got = it } != null }
        assertArrayEquals(png, got)
    }

    @Test
    fun otherPairHashIsRefusedAndTheFailureReasonSaysSo() {
        a.start(HASH, "devA-0001")
        assertEquals("未发现其他设备", a.getFailureReason())
        // Same first 8 characters, so discovery passes it on and the handshake must refuse it
        val c = peer("pairhash-other", "devC-0001")
        // The peer is reachable and announced, so A connects, and the pair-hash check in the
        // handshake is what fails.
        val port = announce("devC-0001", "pairhash-other")
        await("connect error") { a.diagnosticFlow.value?.lastConnectError != null }
        val diag = a.diagnosticFlow.value!!
        assertEquals(listOf(0, 1, "127.0.0.1:$port", true), listOf(diag.connectedCount, diag.knownPeers, diag.lastConnectAttempt, diag.nsdRegistrationSuccess))
        assertEquals(0, c.call("connectedPeerCount"))
        // Once a found device refuses the handshake, the reason changes from no device found to
        // asking for NorvoNix to be opened on the other device.
        assertEquals("请确保另一台设备已打开 NorvoNix", a.getFailureReason())
    }

    @Test
    fun fullSyncBringsNewRecentItemsWithTheirImages() = runBlocking {
        val now = System.currentTimeMillis()
        val mine = NorvoNixApplication.localClipboardRepository
        // A already holds known000, so B's copy of it must count as a skipped duplicate.
        mine.insert("a-known", "known000", "text-preview", "{}", "known", "Android", 5, false, now, now)
        val b = peer(HASH, "devB-0001")
        val theirs = LocalClipboardRepository(DatabaseDriverFactory(b.context))
        theirs.insert("b-fresh", "fresh000", "text-preview", "{}", "fresh", "PC", 16, true, now, now)
        theirs.insertRawData("b-fresh", "fresh full text", now)
        theirs.insert("b-known", "known000", "text-preview", "{}", "known", "PC", 5, false, now, now)
        // b-old is 40 days old, outside the 7-day window of the request below.
        theirs.insert("b-old", "old00000", "text-preview", "{}", "old", "PC", 3, false, now - 40 * DAY, now - 40 * DAY)
        // b-image comes with a thumbnail file and an original saved with the png extension.
        theirs.insert("b-image", "image000", "image-preview", "{}", "", "PC", null, false, now, now)
        val thumb = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 1, 2, 3)
        val original = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 13, 10, 26, 10) + ByteArray(3000) { 7 }
        File(ThumbnailStorage.getPath(b.context, "image000")).writeBytes(thumb)
        OriginalImageStorage.save(b.context, "image000", original, "png")
        val signals = CopyOnWriteArrayList<String>()
        // UNDISPATCHED subscribes before launch returns, so the completion signal cannot fire
        // before the collector exists.
        scope.launch(start = CoroutineStart.UNDISPATCHED) { NorvoNixApplication.newDataSignal.collect { signals += it } }

        a.start(HASH, "devA-0001")
        announce("devB-0001")
        await("connected") { a.connectedPeerCount() == 1 }
        a.requestFullSync("devB-0001", sinceDays = 7)
        await("completed") { a.fullSyncProgressFlow.value?.status == "completed" }

        // Of B's four rows, the 40-day one is outside the window and known000 is a duplicate,
        // which leaves 2 items: fresh000 and image000.
        assertEquals(FullSyncProgress("completed", totalItems = 2, skippedDuplicates = 1), a.fullSyncProgressFlow.value)
        assertFalse(a.isFullSyncInProgress())
        // Exactly one signal, full_sync_complete, is emitted for the whole sync.
        await("new data signal") { signals == listOf("full_sync_complete") }
        assertNull(mine.findByFingerprint("old00000"))
        // The duplicate did not replace A's row, so the id stays a-known.
        assertEquals("a-known", mine.findByFingerprint("known000")!!.id)
        val fresh = mine.findByFingerprint("fresh000")!!
        assertEquals(listOf("fresh full text", "PC", 1L), listOf(mine.getFullText(fresh.id), fresh.source_app, fresh.favorite))
        // B stored {} as render_data, so the plain text here was rebuilt from the transferred full
        // text.
        assertEquals("fresh full text", JSONObject(fresh.render_data).getJSONObject("content").getString("plain"))
        val image = JSONObject(mine.findByFingerprint("image000")!!.render_data)
        val originalPath = OriginalImageStorage.findPath(app, "image000")!!
        // The original lands in A's own storage with the png extension and identical bytes, and
        // render_data points at it.
        assertEquals(originalPath, image.getString("localOriginalPath"))
        assertTrue(originalPath.endsWith(".png"))
        assertArrayEquals(original, File(originalPath).readBytes())
        assertArrayEquals(thumb, File(image.getString("thumbnailURL")).readBytes())
        // The thumbnail is copied into A's own thumbnail path rather than referenced on B.
        assertEquals(ThumbnailStorage.getPath(app, "image000"), image.getString("thumbnailURL"))
    }

    @Test
    fun encryptedLinkWorksWithOneKeyAndBreaksWithAnotherThenRetryNetworkLossAndStop() {
        // Both ends hold the same 32-byte key with every byte 1, so the first event must get
        // through.
        val b = peer(HASH, "devB-0001", key = ByteArray(32) { 1 })
        a.setEncryptionKey(ByteArray(32) { 1 })
        a.start(HASH, "devA-0001")
        announce("devB-0001")
        await("connected") { a.connectedPeerCount() == 1 }
        b.call("broadcastSyncEvent", "clipboard_new", "fp-same-key", "text-preview", "{}")
        await("encrypted event") { events.any { it.payload?.fingerprint == "fp-same-key" } }

        // Retry restarts with the key now set; the handshake still passes, the first frame breaks the link
        a.setEncryptionKey(ByteArray(32) { 2 })
        a.retry()
        // B counting zero shows that the retry dropped the old link, not just that A restarted.
        await("restarted") { a.isRunning && b.call("connectedPeerCount") == 0 }
        announce("devB-0001")
        await("reconnected") { a.connectedPeerCount() == 1 }
        b.call("broadcastSyncEvent", "clipboard_new", "fp-wrong-key", "text-preview", "{}")
        // A cannot read the frame that B encrypts with the old key, so A drops the link and
        // delivers nothing.
        await("link dropped") { a.connectedPeerCount() == 0 }
        assertTrue(events.none { it.payload?.fingerprint == "fp-wrong-key" })

        // Wi-Fi lost: the network callback stops sync; Wi-Fi back: it starts again
        val wifi = cm.activeNetwork!!
        setWifi(false)
        // The shadow ConnectivityManager fires no callbacks by itself, so onLost and onAvailable
        // are called directly on every registered callback.
        shadowOf(cm).networkCallbacks.forEach { it.onLost(wifi) }
        await("stopped on network loss") { !a.isRunning }
        setWifi(true)
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(wifi) }
        await("started on wifi") { a.isRunning }

        a.stop()
        assertFalse(a.isRunning)
        // stop() also clears the diagnostics and the failure reason.
        assertNull(a.diagnosticFlow.value)
        assertNull(a.getFailureReason())
    }

    @Test
    fun heartbeatDropsASilentPeer() {
        a.start(HASH, "devA-0001")
        // A peer that completes the handshake and then never sends a frame (no pong either)
        val silent = handshake("silent-1")
        await("silent peer connected") { a.connectedPeerCount() == 1 }
        // Its last activity is pushed back past the 25 s idle limit, so the next 10 s tick drops it
        val connections = LanSyncServer::class.java.getDeclaredField("connections").apply { isAccessible = true }.get(a.server) as Map<*, *>
        PeerConnection::class.java.getDeclaredField("lastActivityTime").apply { isAccessible = true }
            .setLong(connections.values.single(), System.currentTimeMillis() - 26_000)
        await("silent peer dropped", 15_000) { a.connectedPeerCount() == 0 }
        silent.close()
    }

    @Test
    fun aDeviceThatConnectsAgainKeepsItsNewLink() {
        a.start(HASH, "devA-0001")
        val first = handshake("devX-0001")
        await("first link") { a.connectedPeerCount() == 1 }
        val second = handshake("devX-0001")
        // read() returning -1 means A closed the first socket's stream.
        assertEquals(-1, first.getInputStream().read()) // the old link is closed for the new one
        send(second, LanSyncMessage("sync_event", LanSyncPayload(fromDeviceId = "devX-0001", fingerprint = "fp-new-link")))
        await("event over the new link") { events.any { it.payload?.fingerprint == "fp-new-link" } }
        // The new link replaced the old one rather than adding a second peer.
        assertEquals(1, a.connectedPeerCount())
        second.close()
    }

    @Test
    fun aSecondOutboundLinkToADeviceClosesTheFirst() {
        a.start(HASH, "devA-0001")
        // A plain server socket on an ephemeral port is the PC end; connects complete through its
        // backlog without accept.
        val pc = ServerSocket(0)
        val links = List(2) {
            val socket = Socket(InetAddress.getLoopbackAddress(), pc.localPort)
            PeerConnection(socket, DataInputStream(socket.getInputStream()), DataOutputStream(socket.getOutputStream()), "devX-0001", "PC")
                .also { a.server!!.registerOutboundConnection("devX-0001", it) }
        }
        // Registering the second link under devX-0001 closed the first; the second stays open, and
        // A counts one peer.
        assertTrue(links[0].isClosed)
        assertEquals(listOf(false, 1), listOf(links[1].isClosed, a.connectedPeerCount()))
        pc.close()
    }

    @Test
    fun aPeerWhoseResolveFoundTheResolverBusyIsResolvedAgain() {
        a.start(HASH, "devA-0001")
        peer(HASH, "devB-0001")
        // The first announce reports the resolver busy; the next second of main-looper time lets
        // A's later resolve attempt run.
        net.announce("devB-0001", busy = true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        net.announce("devB-0001", found = false)
        await("connected") { a.connectedPeerCount() == 1 }
    }

    @Test
    fun retryAfterAStartOffWifiStartsSync() {
        setWifi(false)
        a.start(HASH, "devA-0001")
        // Started off Wi-Fi, A stays stopped; a retry after Wi-Fi returns must start it.
        assertFalse(a.isRunning)
        setWifi(true)
        a.retry()
        await("started by retry") { a.isRunning }
    }

    /** A device that completes the handshake over a plain socket. */
    private fun handshake(deviceId: String) = Socket(InetAddress.getLoopbackAddress(), registeredPort("devA-0001")).also {
        send(it, LanSyncMessage("handshake", LanSyncPayload(userHash = HASH, deviceId = deviceId, deviceName = "raw")))
        DataInputStream(it.getInputStream()).run { readFully(ByteArray(readInt())) }
    }

    /**
     * Frames the message's JSON with the same writeFrame the server uses, so A parses it as it
     * would a frame from a real peer.
     */
    private fun send(socket: Socket, message: LanSyncMessage) =
        LanSyncServer.writeFrame(DataOutputStream(socket.getOutputStream()), Json.encodeToString(LanSyncMessage.serializer(), message))

    private fun setWifi(on: Boolean) = net.setWifi(on)

    private fun registeredPort(deviceId: String, pairHash: String = HASH) = net.registeredPort(deviceId, pairHash)

    private fun announce(deviceId: String, pairHash: String = HASH) = net.announce(deviceId, pairHash)

    private fun peer(pairHash: String, deviceId: String, key: ByteArray? = null) = net.peer(pairHash, deviceId, key)

    private companion object {
        const val HASH = TEST_PAIR_HASH
        // Milliseconds in a day: 24 × 60 × 60 × 1000 = 86 400 000.
        const val DAY = 86_400_000L
    }
}
