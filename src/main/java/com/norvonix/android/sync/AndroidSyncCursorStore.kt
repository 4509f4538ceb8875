/*
 * Persists the sync seq cursor as one long under a single key in a private SharedPreferences file,
 * so getCursor, saveCursor and clearCursor all act on that entry.
 */
package com.norvonix.android.sync

import android.content.Context
import android.content.SharedPreferences

import com.norvonix.shared.data.sync.SyncCursorStore

/**
 * SyncCursorStore 的 Android 持久化实现。
 * 使用 SharedPreferences 保存云端同步 seq 游标。
 */
class AndroidSyncCursorStore(context: Context) : SyncCursorStore {

    private val prefs: SharedPreferences = context.getSharedPreferences("norvonix_sync", Context.MODE_PRIVATE)

    /**
     * Returns 0 when nothing has been saved yet or after clearCursor.
     */
    override suspend fun getCursor(): Long = prefs.getLong(KEY_CURSOR, 0L)

    override suspend fun saveCursor(seq: Long) {
        prefs.edit().putLong(KEY_CURSOR, seq).apply()
    }

    override suspend fun clearCursor() {
        prefs.edit().remove(KEY_CURSOR).apply()
    }

    companion object {
        private const val KEY_CURSOR = "sync_cursor_seq"
    }
}
