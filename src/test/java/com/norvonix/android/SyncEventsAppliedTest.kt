/*
 * Pushes text, image, favorite and delete events through a second SyncService sharing this app's
 * pair id. It then checks the rows and files those events produce in this device's repository.
 */
package com.norvonix.android

import androidx.test.core.app.ApplicationProvider
import com.norvonix.android.lan.await
import com.norvonix.android.service.ImageUtils
import com.norvonix.shared.data.sync.SyncPayloadBuilder
import com.norvonix.shared.data.sync.SyncService
import com.norvonix.shared.data.useCloudStandIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.UUID

/** What another device pushes through the cloud lands in this device's database. */
@RunWith(RobolectricTestRunner::class)
class SyncEventsAppliedTest {
    private val app = ApplicationProvider.getApplicationContext<NorvoNixApplication>()
    /**
     * A getter, so every read goes to the repository that NorvoNixApplication currently holds.
     */
    private val repo get() = NorvoNixApplication.localClipboardRepository

    @Test
    fun newImageFavoriteAndDeleteEventsFromAnotherDevice() = runBlocking {
        useCloudStandIn()
        val pairId = UUID.randomUUID().toString()
        NorvoNixApplication.syncService.apply { this.pairId = pairId }.start(0)
        val pc = SyncService("pc", CoroutineScope(Dispatchers.IO), {}).apply { this.pairId = pairId }

        // The 1200-character text must arrive whole: the stored full text is 1200 characters long,
        // and content_length is 1200.
        pc.pushClipboardNew("text-fp", "text-preview", SyncPayloadBuilder.textPayload(ImageUtils.buildTextRenderDataV2("x".repeat(1200)), "PC", 1200))
        pc.pushClipboardNew("image-fp", "image-preview", SyncPayloadBuilder.imagePayload(
            "data:image/jpeg;base64,/9j/AAEC", 40, 30, "jpeg", 3000, "PC", null, "file-1", "a2V5", "aXY="))
        pc.pushClipboardFavorite("text-fp", true)
        // The wait ends only when the favorite has been applied to the text and the image row
        // exists.
        await("applied") { runBlocking { repo.findByFingerprint("text-fp")?.favorite == 1L && repo.findByFingerprint("image-fp") != null } }

        val text = repo.findByFingerprint("text-fp")!!
        assertEquals(listOf("PC", 1200L), listOf(text.source_app, text.content_length))
        assertEquals(1200, repo.getFullText(text.id)!!.length)
        val image = JSONObject(repo.findByFingerprint("image-fp")!!.render_data)
        // The image's remote file id, key and iv from the payload are kept in render_data.
        assertEquals(listOf("file-1", "a2V5", "aXY="), listOf(image.getString("r2FileId"), image.getString("r2AesKey"), image.getString("r2Iv")))
        // The thumbnail file named in render_data must exist and have content.
        assertTrue(File(image.getString("thumbnailURL")).readBytes().isNotEmpty())

        pc.pushClipboardDelete("image-fp")
        // A delete keeps the row and sets deleted_at, so findByFingerprint still finds the row.
        await("deleted") { runBlocking { repo.findByFingerprint("image-fp")!!.deleted_at != null } }
        NorvoNixApplication.syncService.stop()
    }
}
