/*
 * Stores clipboard entries and their full text in a local SQL database, keeping item rows and
 * raw-text rows in two query sets that share one database instance. Callers add an item with
 * insert, which skips any fingerprint already present, and may attach its full text under the
 * item's id with insertRawData. Reads page through items by limit and offset, filter by favorite,
 * type or search text, or fetch one by id or fingerprint. Removal comes as timestamped soft
 * deletes, time-cutoff purges, or deleteAll, which empties both sets.
 */
package com.norvonix.shared.data.local

import kotlinx.coroutines.Dispatchers
import com.norvonix.shared.db.ClipboardDatabase
import com.norvonix.shared.db.Clipboard_items
import kotlinx.coroutines.withContext

/**
 * Thin read/write wrapper around the SQLDelight clipboard database.
 * All public methods are suspending functions that run their queries inside [withContext].
 */
class LocalClipboardRepository(driverFactory: DatabaseDriverFactory) {
    /**
     * The driver is created once, when the repository is built, and both query sets below run
     * against this one database.
     */
    private val database = ClipboardDatabase(driverFactory.createDriver())
    private val queries = database.clipboardItemsQueries
    private val rawDataQueries = database.clipboardRawDataQueries

    suspend fun insert(
        id: String,
        fingerprint: String,
        renderType: String,
        renderData: String,
        searchText: String,
        sourceApp: String,
        contentLength: Long?,
        favorite: Boolean = false,
        createdAt: Long,
        updatedAt: Long,
        deletedAt: Long? = null,
    ): Boolean = withContext(Dispatchers.IO) {
        // Any existing row with this fingerprint makes the call return false and write nothing, so
        // copying the same content twice leaves one row; true means a new row was written.
        val existing = queries.selectByFingerprint(fingerprint).executeAsOneOrNull()
        if (existing != null) return@withContext false
        // The favorite flag is stored as a Long, 1 for true and 0 for false.
        queries.insert(
            id,
            fingerprint,
            renderType,
            renderData,
            searchText,
            sourceApp,
            contentLength,
            if (favorite) 1L else 0L,
            createdAt,
            updatedAt,
            deletedAt,
        )
        true
    }

    /**
     * Paging works by offset: with the default limit of 50, the third page is requested with
     * offset 100.
     */
    suspend fun getAll(limit: Long = 50, offset: Long = 0): List<Clipboard_items> =
        withContext(Dispatchers.IO) {
            queries.selectAll(limit, offset).executeAsList()
        }

    suspend fun getFavorites(limit: Long = 50, offset: Long = 0): List<Clipboard_items> =
        withContext(Dispatchers.IO) {
            queries.selectFavorites(limit, offset).executeAsList()
        }

    suspend fun getByType(
        renderType: String,
        limit: Long = 50,
        offset: Long = 0,
    ): List<Clipboard_items> =
        withContext(Dispatchers.IO) {
            queries.selectByType(renderType, limit, offset).executeAsList()
        }

    suspend fun search(query: String, limit: Long = 50, offset: Long = 0): List<Clipboard_items> =
        withContext(Dispatchers.IO) {
            queries.search(query, limit, offset).executeAsList()
        }

    suspend fun findByFingerprint(fingerprint: String): Clipboard_items? =
        withContext(Dispatchers.IO) {
            queries.selectByFingerprint(fingerprint).executeAsOneOrNull()
        }

    suspend fun getAllFingerprints(): List<String> = withContext(Dispatchers.IO) {
        queries.selectAllFingerprints().executeAsList()
    }

    suspend fun getAllSince(sinceMs: Long): List<Clipboard_items> = withContext(Dispatchers.IO) {
        queries.selectSince(sinceMs).executeAsList()
    }

    suspend fun findById(id: String): Clipboard_items? = withContext(Dispatchers.IO) {
        queries.selectById(id).executeAsOneOrNull()
    }

    suspend fun softDelete(fingerprint: String, now: Long) =
        withContext(Dispatchers.IO) {
            // The same timestamp fills two query parameters, and rows are matched by fingerprint;
            // softDeleteById below matches by id instead.
            queries.softDelete(now, now, fingerprint)
        }

    suspend fun softDeleteById(id: String, now: Long) = withContext(Dispatchers.IO) {
        queries.softDeleteById(now, now, id)
    }

    suspend fun updateRenderData(id: String, renderData: String, updatedAt: Long) =
        withContext(Dispatchers.IO) {
            queries.updateRenderData(renderData, updatedAt, id)
        }

    suspend fun deleteExpired(before: Long) = withContext(Dispatchers.IO) {
        queries.deleteExpired(before)
    }

    suspend fun countAll(): Long = withContext(Dispatchers.IO) {
        queries.countAll().executeAsOne()
    }

    suspend fun countByType(renderType: String): Long = withContext(Dispatchers.IO) {
        queries.countByType(renderType).executeAsOne()
    }

    suspend fun countFavorites(): Long = withContext(Dispatchers.IO) {
        queries.countFavorites().executeAsOne()
    }

    suspend fun deleteAll() = withContext(Dispatchers.IO) {
        // Both tables are cleared, so no full text is left behind for items that no longer exist.
        queries.deleteAll()
        rawDataQueries.deleteAllRawData()
    }

    suspend fun cleanupOlderThan(beforeMs: Long) = withContext(Dispatchers.IO) {
        // The query receives the current wall-clock time together with the caller's cutoff.
        val now = System.currentTimeMillis()
        queries.cleanupOlderThan(now, beforeMs)
    }

    suspend fun getFullText(itemId: String) =
        withContext(Dispatchers.IO) {
            // Yields null when no full text was stored for this item.
            rawDataQueries.selectByItemId(itemId).executeAsOneOrNull()
        }

    suspend fun insertRawData(itemId: String, fullText: String, createdAt: Long) =
        withContext(Dispatchers.IO) {
            rawDataQueries.insertRawData(itemId, fullText, createdAt)
        }

    suspend fun updateFavorite(fingerprint: String, favorite: Boolean, updatedAt: Long) =
        withContext(Dispatchers.IO) {
            // Rows are matched by fingerprint, and the flag is stored as 1 or 0, as in insert.
            queries.updateFavorite(if (favorite) 1L else 0L, updatedAt, fingerprint)
        }

    suspend fun deleteRawData(itemId: String) = withContext(Dispatchers.IO) {
        // Only the full-text row is removed; the item row stays.
        rawDataQueries.deleteByItemId(itemId)
    }
}
