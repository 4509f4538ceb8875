/*
 * Opens the clipboard SQLite database through SQLDelight's Android driver, using the given context
 * and schema.
 */
package com.norvonix.shared.data.local

import android.content.Context
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import com.norvonix.shared.db.ClipboardDatabase

class DatabaseDriverFactory(private val context: Context) {
    /**
     * Each call returns a new driver on the same database file, created from the schema on first
     * open.
     */
    fun createDriver(): SqlDriver =
        AndroidSqliteDriver(ClipboardDatabase.Schema, context, "norvonix_clipboard.db")
}
