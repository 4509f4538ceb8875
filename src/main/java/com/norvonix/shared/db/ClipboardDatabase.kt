/*
 * Declares the SQLDelight database entry point. It exposes the clipboard items and raw-data query
 * groups, plus transactions that do or do not return a result. The companion's invoke builds an
 * implementation for a given SqlDriver through the newInstance extension, and Schema returns that
 * class's schema for creating or migrating tables.
 */
package com.norvonix.shared.db

import app.cash.sqldelight.TransactionWithReturn
import app.cash.sqldelight.TransactionWithoutReturn
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.norvonix.shared.db.shared.newInstance
import com.norvonix.shared.db.shared.schema

interface ClipboardDatabase {
    val clipboardItemsQueries: ClipboardItemsQueries
    val clipboardRawDataQueries: ClipboardRawDataQueries

    fun <R> transactionWithResult(noEnclosing: Boolean, body: TransactionWithReturn<R>.() -> R): R

    fun transaction(noEnclosing: Boolean, body: TransactionWithoutReturn.() -> Unit)

    companion object {
        operator fun invoke(driver: SqlDriver): ClipboardDatabase = ClipboardDatabase::class.newInstance(driver)

        val Schema: SqlSchema<QueryResult.Value<Unit>> get() = ClipboardDatabase::class.schema
    }
}
