/*
 * Checks that the sync cursor outlives the store object that wrote it. It starts at 0, a saved 42
 * is read back by a newly built AndroidSyncCursorStore, and clearing returns it to 0.
 */
package com.norvonix.android.sync

import com.norvonix.android.NorvoNixApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AndroidSyncCursorStoreTest {
    @Test fun cursorOutlivesTheStoreAndClearsToZero() = runBlocking {
        val store = NorvoNixApplication.syncCursorStore
        assertEquals(0L, store.getCursor())
        store.saveCursor(42)
        // What a restarted app reads back.
        assertEquals(42L, AndroidSyncCursorStore(NorvoNixApplication.instance).getCursor())
        store.clearCursor()
        assertEquals(0L, store.getCursor())
    }
}
