package com.norvonix.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * Runs SQL on the clipboard_raw_data table through a SqlDriver. It can select full_text by item
 * id, insert or replace a row, delete one item's row, or delete every row. Each write calls
 * driver.execute with a fixed integer identifier and then notifyQueries with that same identifier,
 * emitting the table name. Listeners that SelectByItemIdQuery registers under clipboard_raw_data
 * then learn that their results may be stale. The select returns a Query object that only touches
 * the database when it is executed.
 */
class ClipboardRawDataQueries(driver: SqlDriver) : TransacterImpl(driver) {

    /**
     * The mapper reads column 0 with !!, so a NULL full_text throws NullPointerException.
     */
    fun selectByItemId(itemId: String): Query<String> = SelectByItemIdQuery(itemId) { cursor ->
        cursor.getString(0)!!
    }

    fun insertRawData(
        item_id: String,
        full_text: String,
        created_at: Long,
    ) {
        // If the insert hits a uniqueness conflict, INSERT OR REPLACE deletes the clashing row and
        // inserts the new one instead of failing.
        driver.execute(291866538, """
        |INSERT OR REPLACE INTO clipboard_raw_data(item_id, full_text, created_at)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
            ClipboardRawDataLambda(item_id, full_text, created_at).invoke(this)
        }
        notifyQueries(291866538) { emit ->
            emit("clipboard_raw_data")
        }
    }

    fun deleteByItemId(itemId: String) {
        driver.execute(2109345535, """DELETE FROM clipboard_raw_data WHERE item_id = ?""", 1) {
            QueryExecutorLambda(10, itemId).invoke(this)
        }
        notifyQueries(2109345535) { emit ->
            emit("clipboard_raw_data")
        }
    }

    fun deleteAllRawData() {
        // The statement has no placeholders, so the count is 0 and no binder block is passed.
        driver.execute(-1566850869, """DELETE FROM clipboard_raw_data""", 0)
        notifyQueries(-1566850869) { emit ->
            emit("clipboard_raw_data")
        }
    }

    inner class SelectByItemIdQuery<out T : Any>(
        val itemId: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            // Listeners are keyed by the table name, which is the same string every write emits,
            // so any insert or delete reaches them.
            driver.addListener("clipboard_raw_data", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("clipboard_raw_data", listener = listener)
        }

        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(
            819649872,
            """
            |SELECT full_text
            |FROM clipboard_raw_data
            |WHERE item_id = ?
            """.trimMargin(),
            mapper,
            1
        ) {
            QueryExecutorLambda(8, this@SelectByItemIdQuery).invoke(this)
        }

        fun bindItemId(statement: SqlPreparedStatement): Unit = statement.run {
            // Binds the item id to the single placeholder, at index 0.
            bindString(0, itemId)
        }

        override fun toString(): String = "ClipboardRawData.sq:selectByItemId"
    }

    companion object {
        /**
         * The parameter order differs from the bind order: full_text goes to index 1 and
         * created_at to index 2, matching the INSERT column list.
         */
        @JvmStatic fun insertRawDataBinder(item_id: String, created_at: Long, full_text: String, statement: SqlPreparedStatement): Unit =
            statement.run {
                bindString(0, item_id)
                bindString(1, full_text)
                bindLong(2, created_at)
            }

        @JvmStatic fun bindStringArgument(itemId: String, statement: SqlPreparedStatement): Unit = statement.run {
            bindString(0, itemId)
        }
    }
}
