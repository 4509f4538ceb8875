/*
 * Drives FavoritesScreen over a real FavoritesViewModel taken from viewModel() inside the
 * composition. Seeding and waiting come from ScreenTestRule. The tests check which rows are
 * listed, and single and batch unfavoriting with the events each pushes. They also cover selection
 * mode with select-all and batch delete, leaving selection with back, and pull-to-refresh picking
 * up rows added after the first load.
 */
package com.norvonix.android.ui.screens

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norvonix.android.ui.theme.NorvoNixTheme
import com.norvonix.android.ui.viewmodel.FavoritesViewModel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The favorites screen over the real FavoritesViewModel, the app's database and the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class FavoritesScreenTest {
    private val t = ScreenTestRule()
    @get:Rule val rules = t.rules
    private val compose = t.compose
    /**
     * This is assigned inside setContent, so tests may read it only after show has run.
     */
    private lateinit var vm: FavoritesViewModel
    private val opened = mutableListOf<String>()

    private fun show() {
        compose.setContent {
            vm = viewModel()
            NorvoNixTheme { FavoritesScreen(onItemClick = { opened += it }, viewModel = vm) }
        }
        // Tests start only after the first load has finished.
        t.waitFor { !vm.state.value.isLoading }
    }

    /**
     * Ids of the rows the repository currently returns as favorites.
     */
    private fun favorites() = runBlocking { t.repo.getFavorites() }.map { it.id }

    @Test
    fun showsOnlyUndeletedFavoritesAndUnfavoritingOneRemovesItAndPushes() {
        t.add("star", favorite = true); t.add("gone", favorite = true); t.add("plain")
        // The row is soft-deleted but still marked favorite, so the screen must filter on deletion
        // as well.
        runBlocking { t.repo.softDeleteById("gone", 1) }
        show()
        compose.onNodeWithText("star").assertExists()
        compose.onNodeWithText("gone").assertDoesNotExist()
        compose.onNodeWithText("plain").assertDoesNotExist()
        compose.onNodeWithText("star").performClick()
        assertEquals(listOf("star"), opened)

        // The row menu opens on a long press in selection mode.
        compose.onNodeWithText("star").performTouchInput { longClick() }
        // The first long press only enters selection mode.
        compose.onNodeWithText("star").performTouchInput { longClick() }
        compose.onNodeWithText("取消收藏").performClick()
        t.gone("star")
        t.waitText("还没有收藏")
        assertEquals(emptyList<String>(), favorites())
        val event = t.events(1).single()
        assertEquals("clipboard_favorite" to "fp-star", event.eventType to event.fingerprint)
        // The unfavorite push carries favorite false in its payload.
        assertEquals(false, event.payload["favorite"]!!.jsonPrimitive.boolean)
    }

    @Test
    fun selectionBatchUnfavoritesThenSelectAllBatchDeletes() {
        listOf("a", "b", "c", "d").forEach { t.add(it, favorite = true) }
        show()
        compose.onNodeWithText("a").performTouchInput { longClick() }
        compose.onNodeWithText("b").performClick() // a tap in selection mode toggles
        t.waitText("已选 2 项")
        compose.onNodeWithContentDescription("批量取消收藏").performClick()
        t.gone("a"); t.gone("b")
        // The batch action unfavorited a and b in the database, leaving c and d.
        assertEquals(setOf("c", "d"), favorites().toSet())

        // A long press on c starts a new selection, and 全选 adds d, so the count reads 2 again.
        compose.onNodeWithText("c").performTouchInput { longClick() }
        compose.onNodeWithContentDescription("全选").performClick()
        t.waitText("已选 2 项")
        compose.onNodeWithContentDescription("批量删除").performClick()
        t.waitText("还没有收藏")
        // Batch delete soft-deletes c and d. getAll leaves them out but still lists a and b, which
        // were only unfavorited.
        assertEquals(setOf("a", "b"), runBlocking { t.repo.getAll() }.map { it.id }.toSet())
        // One event per row, in action order: two unfavorites, then two deletes.
        assertEquals(listOf("clipboard_favorite", "clipboard_favorite", "clipboard_delete", "clipboard_delete"), t.events(4).map { it.eventType })
    }

    @Test
    fun backLeavesSelectionAndPullToRefreshReloads() {
        t.add("first", favorite = true)
        show()
        compose.onNodeWithText("first").performTouchInput { longClick() }
        t.waitText("已选 1 项")
        compose.onNodeWithContentDescription("取消选择").assertExists()
        // The back press must run on the UI thread. It clears the selection instead of leaving the
        // screen.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        t.gone("已选 1 项")

        // This row is added after the first load, so it appears only after a reload.
        t.add("second", favorite = true)
        // The list is the node with a scroll-to-index action, and swiping it down starts
        // pull-to-refresh.
        compose.onNode(hasScrollToIndexAction()).performTouchInput { swipeDown() }
        t.waitText("second")
        // Waiting for isRefreshing to clear lets the test end with the refresh finished.
        t.waitFor { !vm.state.value.isRefreshing }
    }
}
