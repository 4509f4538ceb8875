/*
 * Declares suspend operations to read, save and clear an optional Long sync cursor.
 */
package com.norvonix.shared.data.sync

interface SyncCursorStore {
    suspend fun getCursor(): Long?
    suspend fun saveCursor(seq: Long)
    suspend fun clearCursor()
}
