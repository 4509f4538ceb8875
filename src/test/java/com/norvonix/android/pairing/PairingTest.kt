package com.norvonix.android.pairing

import androidx.compose.ui.test.hasTextExactly
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import android.content.ComponentName
import androidx.activity.ComponentActivity
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.norvonix.android.NorvoNixApplication
import com.norvonix.android.ui.screens.LoginScreen
import com.norvonix.shared.data.remote.SupabaseProvider
import com.norvonix.shared.data.useCloudStandIn
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import android.util.Base64
import java.util.UUID

/** The PC side of pairing, played with this app's own PairingCrypto against the stand-in. */
internal class Initiator(val mode: String = "new_pair") {
    /**
     * A random id for each initiator keeps its session row and group membership apart from those
     * of other tests.
     */
    val deviceId = "pc-${UUID.randomUUID()}"
    val keys = PairingCrypto.generateKeyPair()
    val code = PairingCrypto.generatePairCode()
    /**
     * A getter, so the client is read on each use, after useCloudStandIn has installed it.
     */
    private val table get() = SupabaseProvider.client.from("pairing_sessions")

    /**
     * apply returns the initiator itself, so creation and opening chain as Initiator().open().
     */
    suspend fun open() = apply {
        table.insert(PairingSessionInsert(code, deviceId, keys.publicKeyBase64(), mode = mode))
    }

    /** Waits for the phone's public key and gives the secret both sides share. */
    suspend fun sharedSecret(): ByteArray = withTimeout(20_000) {
        var key: String? = null
        while (key == null) {
            key = table.select { filter { eq("pair_code", code) } }
                .decodeList<PairingSessionRecord>().single().responderPublicKey
            if (key == null) delay(100)
        }
        // Derived locally from the initiator's private key and the phone's public key.
        keys.deriveSharedSecret(key)
    }

    /**
     * Waits for the phone's key first, then writes the group key, encrypted with the shared secret
     * and pairId, into the session row.
     */
    suspend fun sendGroupKey(pairId: String, keyBase64: String) {
        val encrypted = PairingCrypto.encryptGroupKey(sharedSecret(), pairId, keyBase64)
        table.update({ set("encrypted_group_key", encrypted) }) { filter { eq("pair_code", code) } }
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PairingTest {
    private val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(compose)

    private val app get() = ApplicationProvider.getApplicationContext<NorvoNixApplication>()
    private val manager get() = NorvoNixApplication.pairingManager

    @Before
    fun standIn() = runBlocking { useCloudStandIn(); Unit }

    @Test
    fun joinNewPairDerivesTheSameKeysStoresThemAndRegisters() = runBlocking {
        val pc = Initiator().open()
        val info = manager.joinPairing(pc.code).getOrThrow()
        // The phone's info matches these values only if both sides reached the same secret.
        val (pairId, key) = PairingCrypto.deriveKeys(pc.sharedSecret())
        assertEquals(pairId, info.pairId)
        assertEquals(Base64.encodeToString(key, Base64.NO_WRAP), info.encryptionKeyBase64)
        assertEquals(pc.deviceId, info.peerDeviceId)
        assertTrue(manager.isPaired())
        // A new PairingManager with a different device id reads back the same info, which shows
        // the pairing was stored and not only held in memory.
        assertEquals(info, PairingManager(app, "other", CoroutineScope(Dispatchers.IO)).getPairingInfo())

        // Group registration shows up asynchronously, so the PC's view polls every 100 ms for up
        // to 10 s.
        app.onPairingCompleted()
        val pcView = PairingManager(app, pc.deviceId, CoroutineScope(Dispatchers.IO))
        val members = withTimeout(10_000) {
            var m = pcView.fetchGroupMembers(pairId)
            while (m.isEmpty()) { delay(100); m = pcView.fetchGroupMembers(pairId) }
            m
        }
        assertEquals(listOf(NorvoNixApplication.deviceId), members.map { it.deviceId })
        // Only the phone is registered, and its own view comes back empty, so fetchGroupMembers
        // leaves out the calling device.
        assertTrue(manager.fetchGroupMembers(pairId).isEmpty())

        manager.unpair()
        assertFalse(manager.isPaired())
        // A fresh PairingStorage loads null, which shows unpair cleared the stored pairing too.
        assertEquals(null, PairingStorage(app).load())
    }

    @Test
    fun joinGroupInviteTakesTheGroupsKey() = runBlocking {
        val pc = Initiator("group_invite").open()
        val groupKey = Base64.encodeToString(ByteArray(32) { it.toByte() }, Base64.NO_WRAP)
        // The sender runs concurrently on IO because sharedSecret blocks until joinPairing has
        // written the phone's key.
        val sender = async(Dispatchers.IO) { pc.sendGroupKey("group-pair", groupKey) }
        val info = manager.joinPairing(pc.code).getOrThrow()
        sender.await()
        assertEquals("group-pair", info.pairId)
        assertEquals(groupKey, info.encryptionKeyBase64)
        assertEquals(16, info.pairHash().length)
    }

    @Test
    fun wrongCodeFailsAndStaysUnpaired() = runBlocking {
        // No session row has this code. The failure comes back inside the Result instead of being
        // thrown, and its message is the text the screen shows.
        val result = manager.joinPairing("000000")
        assertEquals("配对码无效或已过期", result.exceptionOrNull()?.message)
        assertFalse(manager.isPaired())
    }

    @Test
    fun screenPairsShowsErrorsAndSkips() {
        var paired = 0
        var skipped = 0
        compose.setContent { LoginScreen(onPairSuccess = { paired++ }, onSkipWithoutPair = { skipped++ }) }
        compose.onNodeWithText("配对码").performTextInput("000000")
        compose.onNodeWithText("配对").performClick()
        // The error appears only after the lookup finishes, so the test waits for a node with
        // exactly that text.
        compose.waitUntil(10_000) { compose.onAllNodes(hasTextExactly("配对码无效或已过期")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("暂不配对，直接使用").performClick()
        assertEquals(1, skipped)

        // Opens a real session from outside a coroutine, since this test is not wrapped in
        // runBlocking.
        val pc = runBlocking { Initiator().open() }
        // Text input appends, so the old code is cleared first, finding the field by the text it
        // now holds.
        compose.onNodeWithText("000000").performTextClearance()
        compose.onNodeWithText("配对码").performTextInput(pc.code)
        compose.onNodeWithText("配对").performClick()
        compose.waitUntil(10_000) { paired == 1 }
        assertTrue(manager.isPaired())
    }
}
