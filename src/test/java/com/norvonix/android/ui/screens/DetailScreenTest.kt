/*
 * Drives DetailScreen in Compose under Robolectric, with ScreenTestRule supplying the rules, the
 * compose rule, the repository, seeding and waiting helpers, and the pushed cloud events. Each
 * test seeds one item, shows it by id, and waits until it is loaded. It then works the top bar or
 * the "more" sheet and checks the clipboard, toasts, started intents, database rows, pushed events
 * and cached originals. Image tests cover the three places an original can come from: the local
 * cache, an encrypted R2 object, and a Supabase storage path.
 */
package com.norvonix.android.ui.screens

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.webkit.WebView
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.norvonix.android.NorvoNixApplication
import com.norvonix.android.R
import com.norvonix.android.service.OriginalImageStorage
import com.norvonix.android.ui.theme.NorvoNixTheme
import com.norvonix.shared.data.repository.StorageRepository
import com.norvonix.shared.data.signUpNewUser
import com.norvonix.stubs.R2WorkerStub
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The detail screen over the app's database, image cache, and the cloud and R2 stand-ins. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DetailScreenTest {
    /**
     * The compose rule and JUnit rules both come from t, so setContent runs inside the chain that
     * t sets up.
     */
    private val t = ScreenTestRule()
    @get:Rule val rules = t.rules
    private val compose = t.compose
    /**
     * The screen's callbacks are recorded here: backs counts onBack calls and deleted collects the
     * ids passed to onDeleted.
     */
    private var backs = 0
    private val deleted = mutableListOf<String>()

    private fun show(id: String) = compose.setContent {
        NorvoNixTheme { DetailScreen(id, onBack = { backs++ }, onDeleted = { deleted += it }) }
    }

    /** The top bar shows its actions once the item is loaded. */
    private fun loaded() = t.waitFor { count("收藏") == 1 }

    // The top bar's unlabeled buttons, in order: back, copy, favorite, more.
    private fun topBarButton(index: Int) = compose.onAllNodes(hasClickAction())[index]

    /**
     * Index 3 is the "more" button. Every call reopens the sheet and waits for the label before
     * clicking, because the sheet's content appears asynchronously.
     */
    private fun openSheetAndClick(label: String) {
        topBarButton(3).performClick()
        t.waitText(label)
        compose.onNodeWithText(label).performClick()
    }

    @Test
    fun textShowsFullTextCopiesItAndFavoriteTogglesWithCloudPush() {
        t.add("note", text = "会议纪要")
        // The raw data holds the full two-line text, while the preview text is only the first
        // line. Waiting for the full string proves the screen loads the raw data.
        runBlocking { t.repo.insertRawData("note", "会议纪要\n第二行：完整内容在这里", 1) }
        show("note")
        t.waitText("会议纪要\n第二行：完整内容在这里")
        loaded()
        t.screenshot("detail-text")
        // Index 1 is the copy button.
        topBarButton(1).performClick()
        val clip = (t.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("会议纪要\n第二行：完整内容在这里", clip.getItemAt(0).text.toString())
        assertEquals("已复制", ShadowToast.getTextOfLatestToast())

        compose.onNodeWithContentDescription("收藏").performClick()
        // The repository stores favorite as 1L. Polling is needed because the write lands
        // asynchronously after the click.
        t.waitFor { runBlocking { t.repo.findById("note") }!!.favorite == 1L }
        // Exactly one push is expected, a clipboard_favorite for the item's fingerprint ("fp-"
        // plus the id) with favorite true in its payload.
        val event = t.events(1).single()
        assertEquals("clipboard_favorite" to "fp-note", event.eventType to event.fingerprint)
        assertEquals(true, event.payload["favorite"]!!.jsonPrimitive.boolean)
    }

    @Test
    fun linkLoadsInTheWebViewOpensInBrowserAndShares() {
        // The metadata's isUrl flag makes the item a link, and urlDomain is the text the test
        // waits for.
        t.add("link", data = """{"text":"https://example.org/page","metadata":{"isUrl":true,"urlDomain":"example.org"}}""", text = "https://example.org/page")
        show("link")
        t.waitText("example.org")
        loaded()
        val app = shadowOf(NorvoNixApplication.instance)
        // The WebView is an Android View, not a semantics node, so it is found by walking the
        // activity's view tree.
        val webView = compose.activity.window.decorView.allViews().filterIsInstance<WebView>().single()
        assertEquals("https://example.org/page", shadowOf(webView).lastLoadedUrl)

        openSheetAndClick("在浏览器中打开")
        // The intent may have been started from the activity or from the application, so both
        // shadows are checked.
        val view = shadowOf(compose.activity).nextStartedActivity ?: app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.org/page", view.action to view.dataString)
        openSheetAndClick("分享")
        val chooser = shadowOf(compose.activity).nextStartedActivity ?: app.nextStartedActivity
        // Sharing goes through a chooser, and the real SEND intent travels as its EXTRA_INTENT.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to "https://example.org/page", send.action to send.getStringExtra(Intent.EXTRA_TEXT))

        // With no app to open the link, a toast says so and the screen stays.
        app.checkActivities(true)
        openSheetAndClick("在浏览器中打开")
        assertEquals("无法打开链接", ShadowToast.getTextOfLatestToast())
        app.checkActivities(false)
    }

    /**
     * Seeds an image-preview item with the given data JSON and waits until exactly one 图片 node,
     * the shown image, exists.
     */
    private fun showImage(id: String, data: String) {
        t.add(id, type = "image-preview", data = data, text = "")
        show(id)
        t.waitFor { count("图片") == 1 }
    }

    /**
     * Counts nodes with this content description.
     */
    private fun count(description: String) = compose.onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().size

    @Test
    fun cachedOriginalShowsAndTheFullscreenViewerOpensAndCloses() {
        // The original is cached under the item's fingerprint before the screen opens, so no
        // download is needed.
        OriginalImageStorage.save(t.context, "fp-shot", t.png(), "png")
        showImage("shot", "{}")
        t.screenshot("detail-image")
        compose.onNodeWithContentDescription("图片").performClick()
        t.waitFor { count("关闭") == 1 }
        // A tap on the picture closes the viewer; so does its close button.
        compose.onAllNodes(hasContentDescription("图片"))[1].performTouchInput { click() }
        t.waitFor { count("关闭") == 0 }
        compose.onNodeWithContentDescription("图片").performClick()
        t.waitFor { count("关闭") == 1 }
        compose.onNodeWithContentDescription("关闭").performClick()
        t.waitFor { count("关闭") == 0 }

        loaded()
        openSheetAndClick("分享")
        // The image share starts after the file URI is built, so the test waits for it. peek does
        // not consume the intent.
        t.waitFor { shadowOf(NorvoNixApplication.instance).peekNextStartedActivity() != null }
        val send = shadowOf(NorvoNixApplication.instance).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/*", send.type)
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!
        // Images are shared as a FileProvider content URI of the form
        // images/originals/<fingerprint>.<extension>.
        assertEquals("content://com.norvonix.android.fileprovider/images/originals/fp-shot.png", stream.toString())
    }

    @Test
    fun originalFromTheR2WorkerIsDecryptedShownAndCached() {
        // The stub listens on port 18787 and accepts the app's anon key, so the app's own
        // r2UploadClient can store the encrypted picture there.
        R2WorkerStub(t.context.getString(R.string.supabase_anon_key), 18787).use {
            val upload = runBlocking { NorvoNixApplication.r2UploadClient!!.uploadEncrypted(t.png(), t.pairId) }!!
            // The item carries the R2 file id, key and IV. The stub stays open only until
            // showImage has seen the picture.
            showImage("r2", """{"r2FileId":"${upload.fileId}","r2AesKey":"${upload.aesKeyBase64}","r2Iv":"${upload.ivBase64}"}""")
        }
        // The picture was downloaded, decrypted and written to the local cache under fp-r2.
        assertNotNull(OriginalImageStorage.findPath(t.context, "fp-r2"))
    }

    @Test
    fun originalFromSupabaseStorageIsShownAndCachedWithItsExtension() {
        // A signed-in user is needed before uploading to Supabase storage, and the returned path
        // goes into storagePath.
        val path = runBlocking { signUpNewUser(); StorageRepository().uploadImage("fp-cloud", t.png(), format = "png") }
        showImage("cloud", """{"storagePath":"$path"}""")
        // The cached file takes its extension from the upload's format.
        assertTrue(OriginalImageStorage.findPath(t.context, "fp-cloud")!!.endsWith(".png"))
    }

    @Test
    fun deleteAsksFirstCancelKeepsConfirmDeletesPushesAndReturns() {
        t.add("doomed")
        show("doomed")
        loaded()
        openSheetAndClick("删除")
        t.waitText("删除后无法恢复，确定要删除吗？")
        compose.onNodeWithText("取消").performClick()
        t.gone("确认删除")
        // Cancelling leaves deleted_at null, so nothing was soft-deleted.
        assertNull(runBlocking { t.repo.findById("doomed") }!!.deleted_at)

        openSheetAndClick("删除")
        t.waitText("确认删除")
        // onNodeWithText needs a single match, so only the dialog's 删除 button may exist by now.
        compose.onNodeWithText("删除").performClick()
        t.waitFor { backs == 1 }
        assertEquals(listOf("doomed"), deleted)
        // Deleting is soft: the row remains with deleted_at set, onBack and onDeleted both fire,
        // and one clipboard_delete is pushed.
        assertNotNull(runBlocking { t.repo.findById("doomed") }!!.deleted_at)
        assertEquals(listOf("clipboard_delete"), t.events(1).map { it.eventType })
    }

    @Test
    fun unknownIdShowsOnlyTheBackButton() {
        show("no-such-id")
        compose.waitForIdle()
        // Only the back button is clickable, because the other actions appear only once an item
        // loads.
        assertEquals(1, compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().size)
        topBarButton(0).performClick()
        assertEquals(1, backs)
    }
}

/**
 * Returns this view followed, depth-first, by every descendant. A view that is not a ViewGroup
 * yields only itself.
 */
private fun android.view.View.allViews(): List<android.view.View> =
    listOf(this) + ((this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).allViews() } } ?: emptyList())
