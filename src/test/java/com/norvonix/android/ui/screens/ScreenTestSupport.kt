/*
 * Builds the shared fixture for Compose screen tests under Robolectric. A rule chain registers the
 * host activity, points the app at the Supabase test server, and pins the app's SyncService to a
 * fresh random pair id. It also clears FileProvider's root cache, all before the compose rule
 * starts. Helpers then seed the local clipboard repository, poll the server's sync_events table
 * for this pair, wait on screen text while moving the main looper's clock, and render PNGs. None
 * of this setup runs unless the RuleChain is applied as a test rule.
 */
package com.norvonix.android.ui.screens

import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.norvonix.android.NorvoNixApplication
import com.norvonix.shared.data.model.SyncEvent
import com.norvonix.shared.data.remote.SupabaseProvider
import com.norvonix.shared.data.useCloudStandIn
import io.github.jan.supabase.postgrest.from
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Shadows.shadowOf

/**
 * FileProvider keeps the roots it resolved in a static cache, while Robolectric gives each test new
 * folders: forget them before a test shares a file.
 */
fun resetFileProviderRoots() =
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

/**
 * A compose rule on a ComponentActivity (registered with the package manager first), and the app's
 * SyncService paired on the Supabase stand-in, whose pushed events [events] reads back.
 */
class ScreenTestRule {
    val context: Context = ApplicationProvider.getApplicationContext()
    val compose = createAndroidComposeRule<ComponentActivity>()
    // A random id per rule instance keeps each test's pushed events apart, because events()
    // filters the server's shared rows by it.
    val pairId = UUID.randomUUID().toString()

    // This is the outer rule, so it runs before the compose rule: the activity is registered and
    // the service paired before the activity launches.
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
            runBlocking { useCloudStandIn() }
            NorvoNixApplication.syncService.pairId = pairId
            resetFileProviderRoots()
        }
    }).around(compose)

    val repo get() = NorvoNixApplication.localClipboardRepository

    // The fingerprint is "fp-" plus the id, so adding the same id twice meets the repository's
    // fingerprint deduplication. The size is the text's length.
    fun add(id: String, type: String = "text-preview", data: String = "{}", text: String = id, favorite: Boolean = false) =
        runBlocking { repo.insert(id, "fp-$id", type, data, text, "测试", text.length.toLong(), favorite, 1_700_000_000_000, 1_700_000_000_000) }

    /** The [count] events pushed for this pair, waiting for the pushes to land. */
    fun events(count: Int): List<SyncEvent> {
        var events = emptyList<SyncEvent>()
        // Each poll re-reads the whole pair, and the last list read is returned, which may hold
        // more than count rows.
        waitFor {
            events = runBlocking { SupabaseProvider.client.from("sync_events").select { filter { eq("pair_id", pairId) } }.decodeList<SyncEvent>() }
            events.size >= count
        }
        return events
    }

    // Robolectric's main looper runs delayed tasks only as its clock moves.
    fun waitFor(condition: () -> Boolean) =
        compose.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); condition() }
    // waitText waits for at least one node containing the text, and gone waits for none, both
    // within waitFor's 30 s limit.
    fun waitText(text: String) = waitFor { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    fun gone(text: String) = waitFor { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    // Draws a 120×80 blue image with a yellow circle of radius 25 centred at (60, 40), so image
    // tests get real, decodable PNG bytes.
    fun png(): ByteArray {
        val bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawColor(Color.rgb(59, 130, 246)); drawCircle(60f, 40f, 25f, android.graphics.Paint().apply { color = Color.YELLOW }) }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    fun screenshot(name: String) {
        compose.waitForIdle()
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Draws on the UI thread into a bitmap sized to the decor view after waitForIdle. The file
        // goes under target/ relative to the working directory.
        compose.runOnUiThread { view.draw(Canvas(bitmap)) }
        File("target").mkdirs()
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
