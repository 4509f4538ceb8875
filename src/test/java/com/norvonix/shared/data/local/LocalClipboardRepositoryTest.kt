/*
 * Tests LocalClipboardRepository on a Robolectric SQLite database. It covers fingerprint
 * deduplication, newest-first paging, filters, soft and hard deletion, age cleanup, raw full-text
 * storage and query listeners. It also checks Fingerprint's hashing. The add helper derives each
 * fingerprint from its id, so ids and fingerprints line up in the assertions.
 */
package com.norvonix.shared.data.local

import androidx.test.core.app.ApplicationProvider
import app.cash.sqldelight.Query
import com.norvonix.shared.db.ClipboardDatabase
import com.norvonix.shared.util.Fingerprint
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalClipboardRepositoryTest {
    private val factory = DatabaseDriverFactory(ApplicationProvider.getApplicationContext())
    private val repo = LocalClipboardRepository(factory)

    /**
     * The fingerprint is "fp-" plus the id, the size is the text length, and updatedAt equals
     * createdAt.
     */
    private suspend fun add(id: String, type: String = "text", text: String = id, createdAt: Long, favorite: Boolean = false) =
        repo.insert(id, "fp-$id", type, "{}", text, "app", text.length.toLong(), favorite, createdAt, createdAt)

    @Test
    fun insertDeduplicatesByFingerprintAndPagesNewestFirst() = runBlocking {
        assertTrue(add("a", createdAt = 1))
        // A different id with an existing fingerprint is rejected, and insert returns false.
        assertFalse(repo.insert("other", "fp-a", "text", "{}", "x", "app", null, createdAt = 9, updatedAt = 9))
        add("b", type = "image", createdAt = 2, favorite = true)
        add("c", text = "hello world", createdAt = 3)
        // Rows come newest first by createdAt: c at 3, b at 2, a at 1. Limit 1 with offset 1 skips
        // c and returns b.
        assertEquals(listOf("c", "b", "a"), repo.getAll().map { it.id })
        assertEquals(listOf("b"), repo.getAll(limit = 1, offset = 1).map { it.id })
        assertEquals(listOf("b"), repo.getFavorites().map { it.id })
        assertEquals(listOf("b"), repo.getByType("image").map { it.id })
        // "lo wo" matches as a substring inside "hello world".
        assertEquals(listOf("c"), repo.search("lo wo").map { it.id })
        assertEquals("b", repo.findById("b")!!.id)
        assertEquals("a", repo.findByFingerprint("fp-a")!!.id)
        assertEquals(setOf("fp-a", "fp-b", "fp-c"), repo.getAllFingerprints().toSet())
        // getAllSince(2) keeps b, created at exactly 2, as well as c.
        assertEquals(listOf("c", "b"), repo.getAllSince(2).map { it.id })
        assertEquals(3L, repo.countAll())
        // a and c are text and b is an image, so the count is 2.
        assertEquals(2L, repo.countByType("text"))
        assertEquals(1L, repo.countFavorites())
    }

    @Test
    fun softDeletedRowsLeaveListsButStayFindable() = runBlocking {
        add("a", createdAt = 1)
        add("b", createdAt = 2)
        repo.softDelete("fp-a", 10)
        repo.softDeleteById("b", 11)
        assertTrue(repo.getAll().isEmpty())
        // Even an empty search returns nothing once every row is soft-deleted.
        assertTrue(repo.search("").isEmpty())
        assertEquals(0L, repo.countAll())
        assertEquals(10L, repo.findByFingerprint("fp-a")!!.deleted_at)
        assertEquals(11L, repo.findById("b")!!.deleted_at)
        // A soft-deleted fingerprint still blocks a second insert.
        assertFalse(add("a", createdAt = 5))
        // a, deleted at 10, is purged, while b, deleted at 11, stays; only deletion times before
        // the cutoff go.
        repo.deleteExpired(11)
        assertNull(repo.findById("a"))
        assertEquals("b", repo.findById("b")!!.id)
    }

    @Test
    fun favoriteRenderDataAndFullText() = runBlocking {
        add("a", createdAt = 1)
        repo.updateFavorite("fp-a", true, 5)
        // updated_at ends at 6 because this write came after the favorite update at 5.
        repo.updateRenderData("a", """{"v":2}""", 6)
        val row = repo.findById("a")!!
        assertEquals(1L, row.favorite)
        assertEquals("""{"v":2}""", row.render_data)
        assertEquals(6L, row.updated_at)
        assertNull(repo.getFullText("a"))
        // Raw text is stored apart from the row and is returned whole: all 5000 characters.
        repo.insertRawData("a", "x".repeat(5000), 1)
        assertEquals(5000, repo.getFullText("a")!!.length)
        repo.deleteRawData("a")
        assertNull(repo.getFullText("a"))
    }

    @Test
    fun deleteAllClearsBothTablesAndCleanupSparesFavorites() = runBlocking {
        add("old", createdAt = 100)
        add("fav", createdAt = 100, favorite = true)
        add("new", createdAt = 1000)
        // old (created at 100) is soft-deleted, fav (also 100) is spared as a favorite, and new
        // (1000) is not before the cutoff.
        repo.cleanupOlderThan(1000)
        assertEquals(listOf("new", "fav"), repo.getAll().map { it.id })
        assertNotEquals(null, repo.findById("old")!!.deleted_at)
        repo.insertRawData("new", "full", 1)
        // deleteAll also removes soft-deleted rows and raw data.
        repo.deleteAll()
        assertEquals(0L, repo.countAll())
        assertNull(repo.findById("old"))
        assertNull(repo.getFullText("new"))
    }

    @Test
    fun rawDataQueryListenerRunsAfterWrites() {
        // A fresh ClipboardDatabase on a new driver lets the generated queries be observed
        // directly.
        val db = ClipboardDatabase(factory.createDriver())
        var notified = 0
        val query = db.clipboardRawDataQueries.selectByItemId("a")
        val listener = Query.Listener { notified++ }
        query.addListener(listener)
        db.clipboardRawDataQueries.insertRawData("a", "t", 1)
        // One insert notifies once; after the listener is removed, the delete adds nothing.
        assertEquals(1, notified)
        query.removeListener(listener)
        db.clipboardRawDataQueries.deleteByItemId("a")
        assertEquals(1, notified)
    }

    @Test
    fun fingerprintIsStableAndFileNameSafe() {
        assertEquals(Fingerprint.compute("abc"), Fingerprint.compute("abc"))
        assertNotEquals(Fingerprint.compute("abc"), Fingerprint.compute("abd"))
        val image = Fingerprint.computeImage(byteArrayOf(1, 2, 3), 10, 20)
        assertNotEquals(image, Fingerprint.computeImage(byteArrayOf(1, 2, 3), 20, 10))
        // The fingerprint is 64 lowercase hex characters, so it works as a file name. Swapping
        // width and height above changes the image fingerprint.
        assertTrue(image.matches(Regex("[0-9a-f]{64}")))
    }
}
