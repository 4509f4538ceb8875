/*
 * Connects the ClipboardDatabase interface to one SqlDriver. The two query classes and the
 * transaction support all share that driver, and Schema creates the tables they read. Callers
 * reach both through extensions on KClass, so the implementing class stays private to this file.
 */
package com.norvonix.shared.db.shared

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.norvonix.shared.db.ClipboardDatabase
import com.norvonix.shared.db.ClipboardItemsQueries
import com.norvonix.shared.db.ClipboardRawDataQueries
import kotlin.reflect.KClass

internal val KClass<ClipboardDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = ClipboardDatabaseImpl.Schema

internal fun KClass<ClipboardDatabase>.newInstance(driver: SqlDriver): ClipboardDatabase =
    ClipboardDatabaseImpl(driver)

private class ClipboardDatabaseImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), ClipboardDatabase {
  override val clipboardItemsQueries: ClipboardItemsQueries = ClipboardItemsQueries(driver)

  override val clipboardRawDataQueries: ClipboardRawDataQueries = ClipboardRawDataQueries(driver)

  // Schema is at version 1; create builds both tables from nothing, and migrate runs no statements
  // for any pair of versions.
  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    override val version: Long
      get() = 1

    override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // A null identifier leaves the statement uncached, and 0 says it binds no parameters;
      // trimMargin strips everything up to each leading bar.
      driver.execute(null, """
          |CREATE TABLE clipboard_items (
          |    id TEXT NOT NULL PRIMARY KEY,
          |    fingerprint TEXT NOT NULL,
          |    render_type TEXT NOT NULL,
          |    render_data TEXT NOT NULL,
          |    search_text TEXT NOT NULL,
          |    source_app TEXT NOT NULL,
          |    content_length INTEGER,
          |    favorite INTEGER NOT NULL,
          |    created_at INTEGER NOT NULL,
          |    updated_at INTEGER NOT NULL,
          |    deleted_at INTEGER
          |)
          """.trimMargin(), 0)
      // clipboard_raw_data keeps at most one full text per item, since item_id is its primary key.
      driver.execute(null, """
          |CREATE TABLE clipboard_raw_data (
          |    item_id TEXT NOT NULL PRIMARY KEY,
          |    full_text TEXT NOT NULL,
          |    created_at INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      return QueryResult.Unit
    }

    override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit
  }
}
