/*
 * Drives HistoryScreen over a real ClipboardViewModel and the application's clipboard repository,
 * with its own rule chain and helpers. Rows are inserted with createdAt values taken from a
 * counter, so newest-first order is fixed. The helpers wait by advancing Robolectric's main looper
 * clock in 50 ms steps, which lets delayed UI work run. The tests cover ordering, search, type
 * filters, paging, pull-to-refresh, the new-content hint, and the selection toolbar. They also
 * cover the row menu, and one test draws the whole screen to a PNG file.
 */
package com.norvonix.android.ui.screens

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.test.core.app.ApplicationProvider
import com.norvonix.android.NorvoNixApplication
import com.norvonix.android.ui.theme.NorvoNixTheme
import com.norvonix.android.ui.viewmodel.ClipboardViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The history screen over the real ClipboardViewModel and the Application's database. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HistoryScreenTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * The compose rule launches ComponentActivity, which must first be registered with
     * Robolectric's package manager. outerRule makes before() run ahead of the compose rule.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        }
    }).around(compose)

    /**
     * This reads the application singleton each time it is used.
     */
    private val repo get() = NorvoNixApplication.localClipboardRepository
    private lateinit var vm: ClipboardViewModel
    private val opened = mutableListOf<String>()
    /**
     * Starts one day back (86,400,000 ms). add pre-increments it, so rows added in sequence get
     * createdAt values 1 ms apart, each newer than the last.
     */
    private var clock = System.currentTimeMillis() - 86_400_000L

    /**
     * The fingerprint is "fp-" plus the id, the source is "test", and createdAt equals updatedAt.
     * The text defaults to the id, so each row displays its id.
     */
    private fun add(id: String, type: String = "text-preview", data: String = "{}", text: String = id, length: Long? = null, at: Long = ++clock) =
        runBlocking { repo.insert(id, "fp-$id", type, data, text, "test", length, createdAt = at, updatedAt = at) }

    private fun show() {
        compose.setContent {
            vm = viewModel()
            NorvoNixTheme { HistoryScreen(onItemClick = { opened += it }, viewModel = vm) }
        }
        waitFor { !vm.state.value.isLoading }
    }

    // Robolectric's main looper runs delayed tasks (the refresh's minimum spinner time) only as its clock moves.
    private fun waitFor(condition: () -> Boolean) =
        compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); condition() }
    private fun waitText(text: String) = waitFor { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    private fun gone(text: String) = waitFor { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }
    /**
     * The y of the node's top edge: a smaller value means higher on screen.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top
    /**
     * Requiring isSelectable picks the filter chip rather than other nodes with the same text.
     */
    private fun chip(label: String) = compose.onNode(hasText(label) and isSelectable())
    private fun list() = compose.onNode(hasScrollToIndexAction())
    /**
     * Finds the clickable children of the "已选 N 项" toolbar by position. The tests use 1 for select
     * all, 2 for favorite, 3 for unfavorite and 4 for delete.
     */
    private fun toolbarButton(count: Int, index: Int): SemanticsNodeInteraction =
        compose.onNodeWithText("已选 $count 项").onParent().onChildren().filter(hasClickAction())[index]

    @Test
    fun listsNewestFirstAndSearchNarrows() {
        add("apple"); add("banana"); add("cherry")
        show()
        // cherry was inserted last, so it has the newest createdAt and sits highest.
        assertTrue(top("cherry") < top("banana") && top("banana") < top("apple"))
        // Only banana contains "nan".
        compose.onNode(hasSetTextAction()).performTextInput("nan")
        gone("apple")
        compose.onNodeWithText("banana").assertExists()
        // The query is cleared before typing, otherwise "zzz" would be appended to "nan".
        compose.onNodeWithContentDescription("清除").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("zzz")
        waitText("没有搜索结果")
        compose.onNodeWithText("试试其他关键词").assertExists()
    }

    @Test
    fun filterChipsShowOneTypeEach() {
        add("note")
        add("shot", "image-preview", """{"localOriginalPath":"${pngFile("shot")}"}""")
        // files_metadata is a JSON string holding an array here. Its length of 1536 bytes shows as
        // "1.5 KB" (1536 / 1024).
        add("doc", "file-list-preview", """{"files_metadata":"[{\"name\":\"报告.pdf\"}]"}""", length = 1536)
        show()
        compose.onNodeWithContentDescription("筛选").performClick()
        chip("文件").performClick()
        gone("note")
        compose.onNodeWithText("报告.pdf").assertExists()
        compose.onNodeWithText("1.5 KB").assertExists()
        chip("图片").performClick()
        gone("报告.pdf")
        compose.onNodeWithContentDescription("图片").assertExists()
        chip("文本").performClick()
        waitText("note")
        chip("全部").performClick()
        // After 全部, all three rows return in newest-first order.
        waitFor { vm.state.value.items.map { it.id } == listOf("doc", "shot", "note") }
    }

    @Test
    fun pullToRefreshReloadsFromTheDatabase() {
        add("first")
        show()
        add("second")
        list().performTouchInput { swipeDown() }
        waitText("second")
        waitFor { !vm.state.value.isRefreshing }
    }

    @Test
    fun pagingLoadsTheNextPageNearTheEnd() {
        // 60 rows while a page holds 50, so the first load stops at 50.
        repeat(60) { add("item-%02d".format(it)) }
        show()
        assertEquals(50, vm.state.value.items.size)
        // Reaching index 49, the last row of page one, triggers the next page, which brings in the
        // remaining 10.
        list().performScrollToIndex(49)
        waitFor { vm.state.value.items.size == 60 }
        list().performScrollToIndex(59)
        // item-00 is the oldest, so it is last, at index 59.
        waitText("item-00")
    }

    @Test
    fun newItemSavedWhileScrolledDownShowsTheHint() {
        repeat(20) { add("old-%02d".format(it)) }
        show()
        // With the list scrolled away from the top, a new row is announced by the hint rather than
        // shown at once.
        list().performScrollToIndex(15)
        add("fresh")
        // tryEmit does not suspend, and the signal carries the new row's id.
        NorvoNixApplication.newDataSignal.tryEmit("fresh")
        waitText("1 条新内容")
        compose.onNodeWithText("1 条新内容").performClick()
        waitText("fresh")
        gone("1 条新内容")
        assertEquals(0, vm.state.value.newItemCount)
    }

    @Test
    fun newDataIsNotMergedWhileSearching() {
        add("alpha")
        show()
        compose.onNode(hasSetTextAction()).performTextInput("al")
        // The test waits until the query is applied and its search has finished, so the signal
        // arrives during an active search.
        waitFor { vm.state.value.searchQuery == "al" && !vm.state.value.isLoading }
        add("also alpha")
        NorvoNixApplication.newDataSignal.tryEmit("also alpha")
        // Advancing 500 ms gives any merge time to happen before checking that none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        compose.onNodeWithText("also alpha").assertDoesNotExist()
        compose.onNodeWithContentDescription("清除").performClick()
        // Clearing the search reloads the list, which now includes the row.
        waitText("also alpha")
    }

    @Test
    fun tapOpensTheItem() {
        add("open-me")
        show()
        compose.onNodeWithText("open-me").performClick()
        assertEquals(listOf("open-me"), opened)
    }

    @Test
    fun selectionToolbarFavoritesAndUnfavoritesAllThenBackLeaves() {
        add("a"); add("b"); add("c")
        show()
        compose.onNodeWithText("a").performTouchInput { longClick() }
        waitText("已选 1 项")
        toolbarButton(1, 1).performClick() // select all
        waitText("已选 3 项")
        toolbarButton(3, 2).performClick() // favorite
        gone("已选 3 项")
        // All three rows are now favorites in the database.
        assertEquals(3L, runBlocking { repo.countFavorites() })
        compose.onNodeWithText("b").performTouchInput { longClick() }
        toolbarButton(1, 1).performClick()
        toolbarButton(3, 3).performClick() // unfavorite
        waitFor { runBlocking { repo.countFavorites() } == 0L }
        compose.onNodeWithText("c").performTouchInput { longClick() }
        waitText("已选 1 项")
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        gone("已选 1 项")
        // Once selection ends, the search field is back in place of the toolbar.
        compose.onNode(hasSetTextAction()).assertExists()
    }

    @Test
    fun selectionToolbarDeletesTheSelectedRows() {
        add("keep"); add("drop1"); add("drop2")
        show()
        compose.onNodeWithText("drop1").performTouchInput { longClick() }
        compose.onNodeWithText("drop2").performClick() // a tap in selection mode toggles
        waitText("已选 2 项")
        // Index 4 of the two-item toolbar is delete.
        toolbarButton(2, 4).performClick()
        gone("drop1"); gone("drop2")
        // Deleted rows are soft-deleted, and getAll returns only undeleted ones.
        assertEquals(listOf("keep"), runBlocking { repo.getAll() }.map { it.id })
    }

    @Test
    fun rowCopiesFavoritesAndDeletes() {
        add("copy me")
        show()
        // The only clickable node nested under the row's text is its copy button.
        compose.onNode(hasClickAction() and hasAnyAncestor(hasText("copy me"))).performClick()
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("copy me", clip.getItemAt(0).text.toString())
        assertEquals("已复制", ShadowToast.getTextOfLatestToast())

        // The row menu opens on a long press in selection mode.
        compose.onNodeWithText("copy me").performTouchInput { longClick() }
        compose.onNodeWithText("copy me").performTouchInput { longClick() }
        compose.onNodeWithText("收藏").performClick()
        waitFor { runBlocking { repo.findById("copy me") }!!.favorite == 1L }
        // A third long press reopens the menu, which now offers 取消收藏 because the row is a
        // favorite.
        compose.onNodeWithText("copy me").performTouchInput { longClick() }
        compose.onNodeWithText("取消收藏").assertExists()
        compose.onNodeWithText("删除").performClick()
        gone("copy me")
        waitFor { runBlocking { repo.getAll() }.isEmpty() }
    }

    @Test
    @Config(qualifiers = "w360dp-h1400dp")
    fun screenshotWithEachType() {
        // The createdAt values run from 10 seconds to 9 days before now.
        val now = System.currentTimeMillis()
        add("短文本：会议室 3 楼", at = now - 10_000)
        add("第一行笔记\n第二行：记得带电脑\n第三行", at = now - 5 * 60_000)
        add("l1", at = now - 3 * 3_600_000, data = """{"text":"https://example.org/post/1","metadata":{"isUrl":true,"urlTitle":"一篇示例文章","urlDomain":"example.org","urlSiteName":"示例站"}}""")
        add("l2", at = now - 5 * 3_600_000, data = """{"text":"https://example.org/docs","metadata":{"isUrl":true,"urlDomain":"example.org"}}""")
        add("i1", at = now - 26 * 3_600_000, type = "image-preview", data = """{"localOriginalPath":"${pngFile("i1")}"}""")
        // This image row has no data, so it has no local original to show.
        add("i2", at = now - 30 * 3_600_000, type = "image-preview")
        // This row's files_metadata is a real JSON array, unlike the string form in
        // filterChipsShowOneTypeEach.
        add("f1", at = now - 3 * 86_400_000, type = "file-list-preview", data = """{"files_metadata":[{"name":"季度报告.pdf"}]}""", length = 2_400_000)
        add("f2", at = now - 9 * 86_400_000, type = "file-list-preview", text = "照片.zip", length = 512)
        show()
        // Coil decodes the image file off the main thread and posts the result back.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(25) }
        compose.waitForIdle()
        val view = compose.activity.window.decorView
        // The decor view is drawn into a bitmap of the same size on the UI thread, then written to
        // target/history-screen.png.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        compose.runOnUiThread { view.draw(Canvas(bitmap)) }
        File("target").mkdirs()
        File("target/history-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Writes a 200×120 solid-colour PNG into filesDir and returns its absolute path, for use as
     * localOriginalPath.
     */
    private fun pngFile(name: String): String {
        val bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(59, 130, 246)) }
        val file = File(context.filesDir, "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }
}
