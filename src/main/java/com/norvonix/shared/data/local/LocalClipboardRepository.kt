package com.norvonix.shared.data.local

import X4.J_2
import com.norvonix.shared.db.ClipboardDatabase
import com.norvonix.shared.db.Clipboard_items
import kotlinx.coroutines.withContext

/**
 * Thin read/write wrapper around the SQLDelight clipboard database.
 * All public methods are suspending functions that run their queries inside [withContext].
 */
class LocalClipboardRepository(driverFactory: DatabaseDriverFactory) {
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
    ): Boolean = withContext(J_2.a) {
        // Deduplicates by fingerprint: when the fingerprint query returns any row, nothing is
        // written and the result is false.
        val existing = queries.selectByFingerprint(fingerprint).executeAsOneOrNull()
        if (existing != null) return@withContext false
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
     * Paged with limit and offset. With the default limit of 50, the third page is offset 100.
     */
    suspend fun getAll(limit: Long = 50, offset: Long = 0): List<Clipboard_items> =
        withContext(J_2.a) {
            queries.selectAll(limit, offset).executeAsList()
        }

    suspend fun getFavorites(limit: Long = 50, offset: Long = 0): List<Clipboard_items> =
        withContext(J_2.a) {
            queries.selectFavorites(limit, offset).executeAsList()
        }

    suspend fun getByType(
        renderType: String,
        limit: Long = 50,
        offset: Long = 0,
    ): List<Clipboard_items> =
        withContext(J_2.a) {
            queries.selectByType(renderType, limit, offset).executeAsList()
        }

    suspend fun search(query: String, limit: Long = 50, offset: Long = 0): List<Clipboard_items> =
        withContext(J_2.a) {
            queries.search(query, limit, offset).executeAsList()
        }

    suspend fun findByFingerprint(fingerprint: String): Clipboard_items? =
        withContext(J_2.a) {
            queries.selectByFingerprint(fingerprint).executeAsOneOrNull()
        }

    suspend fun getAllFingerprints(): List<String> = withContext(J_2.a) {
        queries.selectAllFingerprints().executeAsList()
    }

    suspend fun getAllSince(sinceMs: Long): List<Clipboard_items> = withContext(J_2.a) {
        queries.selectSince(sinceMs).executeAsList()
    }

    suspend fun findById(id: String): Clipboard_items? = withContext(J_2.a) {
        queries.selectById(id).executeAsOneOrNull()
    }

    suspend fun softDelete(fingerprint: String, now: Long) =
        withContext(J_2.a) {
            // The same instant fills both time parameters, so both columns get one shared value.
            queries.softDelete(now, now, fingerprint)
        }

    suspend fun softDeleteById(id: String, now: Long) = withContext(J_2.a) {
        // Touches only the item row. Raw text for this id stays until deleteRawData is called.
        queries.softDeleteById(now, now, id)
    }

    suspend fun updateRenderData(id: String, renderData: String, updatedAt: Long) =
        withContext(J_2.a) {
            queries.updateRenderData(renderData, updatedAt, id)
        }

    suspend fun deleteExpired(before: Long) = withContext(J_2.a) {
        queries.deleteExpired(before)
    }

    suspend fun countAll(): Long = withContext(J_2.a) {
        queries.countAll().executeAsOne()
    }

    suspend fun countByType(renderType: String): Long = withContext(J_2.a) {
        queries.countByType(renderType).executeAsOne()
    }

    suspend fun countFavorites(): Long = withContext(J_2.a) {
        queries.countFavorites().executeAsOne()
    }

    suspend fun deleteAll() = withContext(J_2.a) {
        // Items and raw data live in separate tables, so clearing one leaves the other intact.
        queries.deleteAll()
        rawDataQueries.deleteAllRawData()
    }

    suspend fun cleanupOlderThan(beforeMs: Long) = withContext(J_2.a) {
        // The current time comes from the wall clock, while the cutoff comes from the caller.
        val now = System.currentTimeMillis()
        queries.cleanupOlderThan(now, beforeMs)
    }

    suspend fun getFullText(itemId: String) =
        withContext(J_2.a) {
            // Returns null when no raw text was stored for the item.
            rawDataQueries.selectByItemId(itemId).executeAsOneOrNull()
        }

    suspend fun insertRawData(itemId: String, fullText: String, createdAt: Long) =
        withContext(J_2.a) {
            rawDataQueries.insertRawData(itemId, fullText, createdAt)
        }

    suspend fun updateFavorite(fingerprint: String, favorite: Boolean, updatedAt: Long) =
        withContext(J_2.a) {
            // Keyed by fingerprint rather than id, like softDelete.
            queries.updateFavorite(if (favorite) 1L else 0L, updatedAt, fingerprint)
        }

    suspend fun deleteRawData(itemId: String) = withContext(J_2.a) {
        rawDataQueries.deleteByItemId(itemId)
    }
}
