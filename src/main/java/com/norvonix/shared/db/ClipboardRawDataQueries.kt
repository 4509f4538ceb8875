package com.norvonix.shared.db

import H1.d_2
import J1.a_2
import J1.i_2
import o0.c_2

class ClipboardRawDataQueries(driver: I1.f_2) : H1.h_2(driver) {

    /**
     * full_text is read as non-null, so a NULL value throws here.
     */
    fun selectByItemId(itemId: String): H1.e_2<String> = SelectByItemIdQuery(itemId) { cursor ->
        (cursor as a_2).b(0)!!
    }

    fun insertRawData(
        item_id: String,
        full_text: String,
        created_at: Long,
    ) {
        (driver as i_2).d(291866538, """
        |INSERT OR REPLACE INTO clipboard_raw_data(item_id, full_text, created_at)
        |VALUES (?, ?, ?)
        """.trimMargin()) {
            a(0, item_id)
            a(1, full_text)
            c(2, created_at)
        }
        // Keep this id the same as the statement id above, so listeners on clipboard_raw_data are
        // notified after the write.
        notifyQueries(291866538) { emit ->
            emit("clipboard_raw_data")
        }
    }

    fun deleteByItemId(itemId: String) {
        (driver as i_2).d(2109345535, """DELETE FROM clipboard_raw_data WHERE item_id = ?""") {
            a(0, itemId)
        }
        notifyQueries(2109345535) { emit ->
            emit("clipboard_raw_data")
        }
    }

    fun deleteAllRawData() {
        // This removes every row, and listeners are notified once for the whole table.
        c_2.q(driver, -1566850869, """DELETE FROM clipboard_raw_data""")
        notifyQueries(-1566850869) { emit ->
            emit("clipboard_raw_data")
        }
    }

    inner class SelectByItemIdQuery<out T : Any>(
        val itemId: String,
        mapper: (I1.e_2) -> T,
    ) : H1.e_2<T>(mapper) {
        fun addListener(listener: d_2) {
            (driver as i_2).c(
                arrayOf("clipboard_raw_data")
            )
        }

        fun removeListener(listener: d_2) {
            (driver as i_2).l(
                arrayOf("clipboard_raw_data")
            )
        }

        override fun <R> execute(mapper: (I1.e_2) -> I1.d_2<R>): I1.d_2<R> = (driver as i_2).i(
            819649872,
            """
            |SELECT full_text
            |FROM clipboard_raw_data
            |WHERE item_id = ?
            """.trimMargin(),
            mapper,
            1
        ) {
            // Binds itemId to the single placeholder, at index 0.
            a(0, itemId)
        }

        override fun toString(): String = "ClipboardRawData.sq:selectByItemId"
    }
}
