/*
 * Runs two SyncService instances, "phone" and "pc", in one random pair against the Supabase server
 * from useCloudStandIn, with sync_events as the shared log. Only the phone reports events to the
 * test: its callback runs the swappable onEvent hook, then queues the event on received, which
 * next() and nothingArrives() read in delivery order. The tests cover catch-up past the phone's
 * own events, the hand-over to realtime once its channel joins, saved and expired cursors,
 * fetching again after a failing callback, push payloads, and the errors when unpaired or
 * unconfigured. tearDown stops the phone and cancels the shared scope so nothing outlives a test.
 */
package com.norvonix.shared.data.sync

import com.norvonix.shared.data.model.InsertSyncEvent
import com.norvonix.shared.data.model.SyncEvent
import com.norvonix.shared.data.remote.SupabaseProvider
import com.norvonix.shared.data.useCloudStandIn
import com.norvonix.shared.data.withoutSupabase
import com.norvonix.shared.util.Fingerprint
import com.norvonix.stubs.SupabaseStub
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.realtime
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.test.assertFailsWith

@RunWith(RobolectricTestRunner::class)
class SyncServiceTest {
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * This is new for each test instance, so each test gets its own realtime topic and its own
     * events in the pair.
     */
    private val pairId = UUID.randomUUID().toString()
    /**
     * The channel is unbounded, so the callback's send never suspends, however far behind the test
     * reads.
     */
    private val received = Channel<SyncEvent>(Channel.UNLIMITED)
    /** Runs as the phone's callback starts, before the event counts as received. */
    @Volatile private var onEvent: suspend (SyncEvent) -> Unit = {}
    private val phone = SyncService("phone", scope, { onEvent(it); received.send(it) }).also { it.pairId = pairId }
    /** The PC: another copy of the same code in the same pair. */
    private val pc = SyncService("pc", scope, {}).also { it.pairId = pairId }
    private lateinit var stub: SupabaseStub

    @Before
    fun setUp() = runBlocking { stub = useCloudStandIn() }

    @After
    fun tearDown() = runBlocking {
        phone.stop()
        scope.cancel()
    }

    /**
     * Fails the test after 5 s when an expected event never comes, instead of hanging.
     */
    private suspend fun next() = withTimeout(5_000) { received.receive() }

    private suspend fun nothingArrives() = assertNull(withTimeoutOrNull(300) { received.receive() })

    /**
     * getValue throws if the phone has no channel on this topic yet; otherwise this waits for
     * SUBSCRIBED.
     */
    private suspend fun joined() = withTimeout(5_000) {
        SupabaseProvider.client.realtime.subscriptions.getValue("realtime:sync_events_$pairId").status
            .first { it == RealtimeChannel.Status.SUBSCRIBED }
    }

    /**
     * The fingerprint is computed from the text, so fp(text) tells which push an arrival came
     * from.
     */
    private suspend fun push(from: SyncService, text: String) =
        from.pushClipboardNew(fp(text), "text-preview", SyncPayloadBuilder.textPayload("{\"text\":\"$text\"}", null, text.length))

    private fun fp(text: String) = Fingerprint.compute(text)

    @Test
    fun catchUpPagesPastOwnEventsThenRealtimeDeliversTheOtherDevice() = runBlocking<Unit> {
        // The phone's own event sits first in the log and must not be handed back to it.
        push(phone, "own")
        // 501 rows from pc go in a single insert; all must arrive in seq order before anything
        // else.
        SupabaseProvider.client.from("sync_events").insert((1..501).map {
            InsertSyncEvent(pairId, "clipboard_new", "fp$it", "text-preview", SyncPayloadBuilder.textPayload("t$it", null, null), "pc")
        })
        phone.start(0)
        val caught = List(501) { next() }
        assertEquals((1..501).map { "fp$it" }, caught.map { it.fingerprint })
        assertEquals(caught.last().seq, phone.cursor.value)
        assertEquals(SyncServiceState.SYNCING, phone.syncState.value)

        joined()
        // After the join, the phone's own push is skipped and pc's is the next delivery.
        push(phone, "own again")
        push(pc, "from pc")
        val live = next()
        assertEquals(fp("from pc"), live.fingerprint)
        // The cursor may move just after the callback returns, so the test waits for it.
        withTimeout(5_000) { phone.cursor.first { it == live.seq } }
    }

    @Test
    fun anEventPushedAfterStartsCatchUpQueryArrivesOnceTheChannelJoins() = runBlocking {
        push(pc, "before start")
        // On the first delivery, during catch-up, the hook clears itself and pushes another event,
        // which must still arrive second.
        onEvent = { onEvent = {}; push(pc, "during catch-up") }
        phone.start(0)
        assertEquals(listOf(fp("before start"), fp("during catch-up")), List(2) { next().fingerprint })
    }

    @Test
    fun aRealtimeEventTheCallbackFailsOnIsFetchedAgainOnResume() = runBlocking {
        phone.start(0)
        joined()
        // Once this arrives, the catchUp that follows the join is over.
        push(pc, "first")
        assertEquals(fp("first"), next().fingerprint)
        // The hook fails only the next callback, then clears itself.
        onEvent = { onEvent = {}; error("database is locked") }
        push(pc, "failed once")
        push(pc, "later")
        // Read now, so the bounded wait below gives realtime time to handle "later" first.
        val latest = phone.getLatestSeq()
        // Had realtime handled "later", the cursor would now stand past the failed event.
        withTimeoutOrNull(1_000) { phone.cursor.first { it == latest } }
        // resume must fetch the failed event again from the cursor.
        phone.resume()
        assertEquals(fp("failed once"), next().fingerprint)
    }

    @Test
    fun startWithNothingFromOthersJumpsToLatestSeqAndASavedCursorSkipsOlderEvents() = runBlocking {
        push(phone, "own")
        // With only the phone's own event in the log, start(0) delivers nothing and puts the
        // cursor on the latest seq.
        phone.start(0)
        assertEquals(phone.getLatestSeq(), phone.cursor.value)
        nothingArrives()
        phone.stop()

        push(pc, "old")
        // The seq of "old" serves as the saved cursor, so only "new" lies beyond it.
        val saved = phone.getLatestSeq()
        push(pc, "new")
        phone.start(saved)
        assertEquals(fp("new"), next().fingerprint)
        nothingArrives()
    }

    @Test
    fun pushesNewDeleteFavoriteAndEncryptedEvents() = runBlocking {
        val text = SyncPayloadBuilder.textPayload("{\"text\":\"hi\"}", "com.app", 2)
        val image = SyncPayloadBuilder.imagePayload(width = 2, height = 3, r2FileId = "file-1")
        phone.pushClipboardNew("f1", "text-preview", text)
        phone.pushClipboardNew("f2", "image-preview", image)
        phone.pushClipboardDelete("f1")
        phone.pushClipboardFavorite("f2", true)
        // From here on, payloads go through encryptPayload; the expected result stores its output
        // under "encrypted".
        phone.encryptPayload = { "sealed:$it" }
        phone.pushClipboardFavorite("f2", false)

        val atPc = Channel<SyncEvent>(Channel.UNLIMITED)
        // A second "pc" service with a callback, since the field pc drops every event.
        val pcListening = SyncService("pc", scope, { atPc.send(it) }).also { it.pairId = pairId }
        pcListening.start(0)
        val events = List(5) { withTimeout(5_000) { atPc.receive() } }
        pcListening.stop()
        assertEquals(listOf("clipboard_new", "clipboard_new", "clipboard_delete", "clipboard_favorite", "clipboard_favorite"), events.map { it.eventType })
        assertEquals(listOf("text-preview", "image-preview", null, null, null), events.map { it.renderType })
        assertEquals(text, events[0].payload)
        // format is present although imagePayload was not given one.
        assertEquals(setOf("width", "height", "format", "r2_file_id"), events[1].payload.keys)
        // A delete carries an empty payload and no render type.
        assertEquals(JsonObject(emptyMap()), events[2].payload)
        assertEquals(SyncPayloadBuilder.favoritePayload(true), events[3].payload)
        assertEquals(buildJsonObject { put("encrypted", "sealed:${SyncPayloadBuilder.favoritePayload(false)}") }, events[4].payload)
    }

    @Test
    fun anExpiredCursorIsNoticedAndCatchUpStartsOver() = runBlocking {
        push(pc, "e1")
        val saved = phone.getLatestSeq()
        push(pc, "e2")
        push(pc, "e3")
        // Retention removed e2 and everything before it, so the events after the saved cursor are gone.
        stub.deleteWhere("sync_events") { it["seq"]!!.jsonPrimitive.long <= saved + 1 }
        val states = CopyOnWriteArrayList<SyncServiceState>()
        // Unconfined resumes the collector in the thread that sets each state, so a brief
        // CURSOR_EXPIRED is collected as it is set and not lost behind SYNCING.
        val watcher = scope.launch(Dispatchers.Unconfined) { phone.syncState.collect { states += it } }
        phone.start(saved)
        watcher.cancel()
        assertTrue(SyncServiceState.CURSOR_EXPIRED in states)
        // e3, the only event left, arrives after starting over, and the state settles on SYNCING.
        assertEquals(fp("e3"), next().fingerprint)
        assertEquals(SyncServiceState.SYNCING, phone.syncState.value)
    }

    @Test
    fun stopThenStartAgainPullAndResumeFetchWhatRealtimeMissed() = runBlocking {
        phone.start(0)
        joined()
        phone.stop()
        // While stopped, pullFromCloud and resume are expected to deliver nothing.
        assertEquals(SyncServiceState.IDLE, phone.syncState.value)
        push(pc, "while stopped")
        phone.pullFromCloud()
        phone.resume()
        nothingArrives()

        // Starting again from the cursor catches up on the event pushed while stopped.
        phone.start(phone.cursor.value)
        assertEquals(fp("while stopped"), next().fingerprint)
        joined()
        // With the realtime socket cut, pullFromCloud and resume alone must bring the missed
        // events and leave the cursor at the latest seq.
        SupabaseProvider.client.realtime.disconnect()
        push(pc, "missed 1")
        phone.pullFromCloud()
        assertEquals(fp("missed 1"), next().fingerprint)
        push(pc, "missed 2")
        phone.resume()
        assertEquals(fp("missed 2"), next().fingerprint)
        assertEquals(phone.getLatestSeq(), phone.cursor.value)
    }

    @Test
    fun notPairedOrNotConfiguredGivesItsErrorNotACrash() = runBlocking {
        // Without a pairId, a push throws IllegalStateException with this message, while start and
        // pullFromCloud return quietly and the cursor stays at 0.
        val unpaired = SyncService("phone", scope, { received.send(it) })
        assertEquals("未配对，无法推送事件", assertFailsWith<IllegalStateException> { unpaired.pushClipboardDelete("f") }.message)
        unpaired.start(0)
        unpaired.pullFromCloud()
        assertEquals(0L, unpaired.cursor.value)

        // Unconfigured, getLatestSeq gives 0, but push and start throw with "not configured".
        withoutSupabase {
            assertEquals(0L, phone.getLatestSeq())
            assertTrue(assertFailsWith<IllegalStateException> { phone.pushClipboardFavorite("f", true) }.message!!.contains("not configured"))
            assertTrue(assertFailsWith<IllegalStateException> { phone.start(5) }.message!!.contains("not configured"))
        }
        nothingArrives()
    }
}
