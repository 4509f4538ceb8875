/*
 * Reads and writes rows of the clipboard_items table through a SQLDelight driver. A row is hidden
 * by setting deleted_at rather than removed, and is removed for good only by deleteExpired or
 * deleteAll. Each read method returns a Query object that runs its SQL only when executed, turning
 * each cursor row into eleven typed column values for a caller mapper or, in the overloads without
 * one, into a Clipboard_items. Each write method runs one statement and then calls notifyQueries
 * for the clipboard_items table, which reaches every listener the query classes registered on the
 * driver under that same table name. The companion object holds row readers, row constructors and
 * statement binders, each tied to the column or placeholder order of its SQL.
 */
package com.norvonix.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * The row mapper that every clipboard_items query hands its eleven column values to.
 */
public typealias ClipboardItemMapper<T> = (
  id: String,
  fingerprint: String,
  render_type: String,
  render_data: String,
  search_text: String,
  source_app: String,
  content_length: Long?,
  favorite: Long,
  created_at: Long,
  updated_at: Long,
  deleted_at: Long?,
) -> T

/**
 * Extends TransacterImpl so callers can group several writes in one transaction; SQLDelight sends
 * the table notifications raised inside a transaction once it ends rather than after each write.
 */
class ClipboardItemsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Substring search over search_text among rows not soft-deleted, newest created_at first,
   * returning one page of limit rows after skipping offset rows. The term is wrapped in two %
   * wildcards with no ESCAPE clause, so a % or _ inside query also acts as a wildcard, and an
   * empty query matches every live row. Example: query "abc", limit 20, offset 20 gives matches 21
   * to 40.
   */
  public fun <T : Any> search(
    query: String,
    limit: Long,
    offset: Long,
    mapper: (
      id: String,
      fingerprint: String,
      render_type: String,
      render_data: String,
      search_text: String,
      source_app: String,
      content_length: Long?,
      favorite: Long,
      created_at: Long,
      updated_at: Long,
      deleted_at: Long?,
    ) -> T,
  ): Query<T> = SearchQuery(query, limit, offset) { cursor ->
    ClipboardItemsQueryLambda(mapper, 2).invoke(cursor)
  }

  /**
   * Same search, with each row built into a Clipboard_items in column order.
   */
  public fun search(
    query: String,
    limit: Long,
    offset: Long,
  ): Query<Clipboard_items> = search(query, limit, offset) { id, fingerprint, render_type, render_data, search_text,
      source_app, content_length, favorite, created_at, updated_at, deleted_at ->
    ClipboardQueryFunction(4).invoke(id, fingerprint, render_type, render_data, search_text, source_app, content_length, favorite, created_at, updated_at, deleted_at)
  }

  /**
   * Pages through all rows whose deleted_at is null, newest created_at first; limit 10 with offset
   * 30 returns the fourth page of ten. SQLite reads a negative LIMIT as no limit, so -1 returns
   * every remaining row.
   */
  public fun <T : Any> selectAll(
    limit: Long,
    offset: Long,
    mapper: (
      id: String,
      fingerprint: String,
      render_type: String,
      render_data: String,
      search_text: String,
      source_app: String,
      content_length: Long?,
      favorite: Long,
      created_at: Long,
      updated_at: Long,
      deleted_at: Long?,
    ) -> T,
  ): Query<T> = SelectAllQuery(limit, offset) { cursor ->
    ClipboardItemsQueryLambda(mapper, 6).invoke(cursor)
  }

  /**
   * Same pages as the generic selectAll, each row built into a Clipboard_items.
   */
  public fun selectAll(limit: Long, offset: Long): Query<Clipboard_items> = selectAll(limit, offset) { id, fingerprint,
      render_type, render_data, search_text, source_app, content_length, favorite, created_at,
      updated_at, deleted_at ->
    ClipboardQueryFunction(6).invoke(id, fingerprint, render_type, render_data, search_text, source_app, content_length, favorite, created_at, updated_at, deleted_at)
  }

  /**
   * Looks up at most one row by exact fingerprint. deleted_at is not checked, so a soft-deleted
   * row is returned too and callers must read deleted_at to tell it apart. With no ORDER BY, the
   * SQL does not fix which row comes back when several share a fingerprint.
   */
  public fun <T : Any> selectByFingerprint(fingerprint: String, mapper: (
    id: String,
    fingerprint: String,
    render_type: String,
    render_data: String,
    search_text: String,
    source_app: String,
    content_length: Long?,
    favorite: Long,
    created_at: Long,
    updated_at: Long,
    deleted_at: Long?,
  ) -> T): Query<T> = SelectByFingerprintQuery(fingerprint) { cursor ->
    ClipboardItemsQueryLambda(mapper, 5).invoke(cursor)
  }

  /**
   * The lambda names its second value fingerprint_ so it does not shadow this method's fingerprint
   * parameter.
   */
  public fun selectByFingerprint(fingerprint: String): Query<Clipboard_items> = selectByFingerprint(fingerprint) { id,
      fingerprint_, render_type, render_data, search_text, source_app, content_length, favorite,
      created_at, updated_at, deleted_at ->
    ClipboardQueryFunction(2).invoke(id, fingerprint_, render_type, render_data, search_text, source_app, content_length, favorite, created_at, updated_at, deleted_at)
  }

  /**
   * Looks up at most one row by exact id, soft-deleted or not; an unknown id gives a query with no
   * rows.
   */
  public fun <T : Any> selectById(id: String, mapper: (
    id: String,
    fingerprint: String,
    render_type: String,
    render_data: String,
    search_text: String,
    source_app: String,
    content_length: Long?,
    favorite: Long,
    created_at: Long,
    updated_at: Long,
    deleted_at: Long?,
  ) -> T): Query<T> = SelectByIdQuery(id) { cursor ->
    ClipboardItemsQueryLambda(mapper, 1).invoke(cursor)
  }

  /**
   * id_ in the lambda keeps the method's id parameter from being shadowed.
   */
  public fun selectById(id: String): Query<Clipboard_items> = selectById(id) { id_, fingerprint, render_type,
      render_data, search_text, source_app, content_length, favorite, created_at, updated_at,
      deleted_at ->
    ClipboardQueryFunction(1).invoke(id_, fingerprint, render_type, render_data, search_text, source_app, content_length, favorite, created_at, updated_at, deleted_at)
  }

  /**
   * Pages through live rows whose render_type equals renderType, newest first, with the same limit
   * and offset rules as selectAll.
   */
  public fun <T : Any> selectByType(
    renderType: String,
    limit: Long,
    offset: Long,
    mapper: (
      id: String,
      fingerprint: String,
      render_type: String,
      render_data: String,
      search_text: String,
      source_app: String,
      content_length: Long?,
      favorite: Long,
      created_at: Long,
      updated_at: Long,
      deleted_at: Long?,
    ) -> T,
  ): Query<T> = SelectByTypeQuery(renderType, limit, offset) { cursor ->
    ClipboardItemsQueryLambda(mapper, 0).invoke(cursor)
  }

  /**
   * Same filter and paging, each row built into a Clipboard_items.
   */
  public fun selectByType(
    renderType: String,
    limit: Long,
    offset: Long,
  ): Query<Clipboard_items> = selectByType(renderType, limit, offset) { id, fingerprint, render_type, render_data,
      search_text, source_app, content_length, favorite, created_at, updated_at, deleted_at ->
    ClipboardQueryFunction(3).invoke(id, fingerprint, render_type, render_data, search_text, source_app, content_length, favorite, created_at, updated_at, deleted_at)
  }

  /**
   * Counts live rows of one render_type. COUNT(*) yields exactly one row even when nothing
   * matches, holding 0 in that case, so the non-null assertion on column 0 holds.
   */
  public fun countByType(renderType: String): Query<Long> = CountByTypeQuery(renderType) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * @param limit The result limit.
   * @param offset The result offset.
   */
  public fun <T : Any> selectFavorites(
    limit: Long,
    offset: Long,
    mapper: (
      id: String,
      fingerprint: String,
      render_type: String,
      render_data: String,
      search_text: String,
      source_app: String,
      content_length: Long?,
      favorite: Long,
      created_at: Long,
      updated_at: Long,
      deleted_at: Long?,
    ) -> T,
  ): Query<T> = SelectFavoritesQuery(limit, offset) { cursor ->
    ClipboardItemsQueryLambda(mapper, 4).invoke(cursor)
  }

  /**
   * @param limit The result limit.
   * @param offset The result offset.
   */
  public fun selectFavorites(
    limit: Long,
    offset: Long,
  ): Query<Clipboard_items> = selectFavorites(limit, offset) { id, fingerprint, render_type, render_data, search_text,
      source_app, content_length, favorite, created_at, updated_at, deleted_at ->
    ClipboardQueryFunction(5).invoke(id, fingerprint, render_type, render_data, search_text, source_app, content_length, favorite, created_at, updated_at, deleted_at)
  }

  /**
   * Returns every live row with created_at at or after sinceMs, newest first and without paging.
   * The bound is inclusive: with sinceMs 5000 a row created at 5000 is returned and one created at
   * 4999 is not.
   */
  public fun <T : Any> selectSince(sinceMs: Long, mapper: (
    id: String,
    fingerprint: String,
    render_type: String,
    render_data: String,
    search_text: String,
    source_app: String,
    content_length: Long?,
    favorite: Long,
    created_at: Long,
    updated_at: Long,
    deleted_at: Long?,
  ) -> T): Query<T> = SelectSinceQuery(sinceMs) { cursor ->
    ClipboardItemsQueryLambda(mapper, 3).invoke(cursor)
  }

  /**
   * Same rows, each built into a Clipboard_items.
   */
  public fun selectSince(sinceMs: Long): Query<Clipboard_items> = selectSince(sinceMs) { id, fingerprint,
      render_type, render_data, search_text, source_app, content_length, favorite, created_at,
      updated_at, deleted_at ->
    ClipboardQueryFunction(0).invoke(id, fingerprint, render_type, render_data, search_text, source_app, content_length, favorite, created_at, updated_at, deleted_at)
  }

  /**
   * Counts live rows whose favorite is exactly 1; any other stored value is not counted. Built
   * with the Query factory because the SQL takes no parameters, and its listeners are still
   * registered under clipboard_items.
   */
  public fun countFavorites(): Query<Long> = Query(987595653,
      arrayOf("clipboard_items"), driver, "ClipboardItems.sq", "countFavorites",
      "SELECT COUNT(*) FROM clipboard_items WHERE deleted_at IS NULL AND favorite = 1") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Lists the fingerprint of every live row, in no fixed order since the SQL has no ORDER BY.
   * Soft-deleted rows are left out here, although selectByFingerprint still finds them.
   */
  public fun selectAllFingerprints(): Query<String> = Query(586564503,
      arrayOf("clipboard_items"), driver, "ClipboardItems.sq", "selectAllFingerprints", """
  |SELECT fingerprint
  |FROM clipboard_items
  |WHERE deleted_at IS NULL
  """.trimMargin()) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Counts rows not soft-deleted; the single COUNT row is never null.
   */
  public fun countAll(): Query<Long> = Query(895847759, arrayOf("clipboard_items"),
      driver, "ClipboardItems.sq", "countAll",
      "SELECT COUNT(*) FROM clipboard_items WHERE deleted_at IS NULL") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Adds one row with every column supplied by the caller. Because of INSERT OR IGNORE, a row that
   * would break a uniqueness constraint of the table is dropped without error and the existing row
   * stays as it was, so this method gives no sign of whether anything was written.
   */
  public fun insert(
    id: String,
    fingerprint: String,
    render_type: String,
    render_data: String,
    search_text: String,
    source_app: String,
    content_length: Long?,
    favorite: Long,
    created_at: Long,
    updated_at: Long,
    deleted_at: Long?,
  ) {
    // The last argument, 11, is the placeholder count and must equal both the number of ? in the
    // SQL and the number of binds below.
    driver.execute(1061099830, """
        |INSERT OR IGNORE INTO clipboard_items(
        |    id, fingerprint, render_type, render_data, search_text,
        |    source_app, content_length, favorite, created_at, updated_at, deleted_at
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 11) {
          // Binds go by zero-based index in the column order of the INSERT list; moving a column
          // in the SQL means moving its bind as well.
          bindString(0, id)
          bindString(1, fingerprint)
          bindString(2, render_type)
          bindString(3, render_data)
          bindString(4, search_text)
          bindString(5, source_app)
          // content_length may be null, and bindLong with null stores SQL NULL.
          bindLong(6, content_length)
          bindLong(7, favorite)
          bindLong(8, created_at)
          bindLong(9, updated_at)
          // A null deleted_at stores the row as live, so every read that filters on deleted_at IS
          // NULL will see it.
          bindLong(10, deleted_at)
        }
    // Sent even when the insert was ignored, so listeners may re-run with nothing changed.
    notifyQueries(1061099830) { emit ->
      emit("clipboard_items")
    }
  }

  /**
   * Sets favorite and updated_at on every row whose fingerprint matches, soft-deleted or not; no
   * match is not an error. Only the value 1 counts for the favorites queries, and cleanupOlderThan
   * spares every row whose favorite is not 0, so values other than 0 and 1 are neither listed as
   * favorites nor cleaned up.
   */
  public fun updateFavorite(
    favorite: Long,
    updatedAt: Long,
    fingerprint: String,
  ) {
    driver.execute(-1392371966, """
        |UPDATE clipboard_items SET favorite = ?, updated_at = ?
        |WHERE fingerprint = ?
        """.trimMargin(), 3) {
          // The order favorite, updatedAt, fingerprint follows the placeholders in SET and then
          // WHERE.
          bindLong(0, favorite)
          bindLong(1, updatedAt)
          bindString(2, fingerprint)
        }
    notifyQueries(-1392371966) { emit ->
      emit("clipboard_items")
    }
  }

  /**
   * Sets deleted_at on the row with this id, hiding it from every read that filters on deleted_at
   * IS NULL. Passing null for deletedAt stores NULL, so the same statement makes a hidden row
   * visible again.
   */
  public fun softDeleteById(
    deletedAt: Long?,
    updatedAt: Long,
    id: String,
  ) {
    driver.execute(-2074856092, """
        |UPDATE clipboard_items SET deleted_at = ?, updated_at = ?
        |WHERE id = ?
        """.trimMargin(), 3) {
          // The placeholders take deletedAt, updatedAt and id in that order, the same order
          // bindSoftDeleteById binds.
          ClipboardItemLambda(deletedAt, updatedAt, id, 0).invoke(this)
        }
    notifyQueries(-2074856092) { emit ->
      emit("clipboard_items")
    }
  }

  /**
   * Works like softDeleteById but matches by fingerprint, so every row sharing the fingerprint is
   * hidden or, with a null deletedAt, made visible again.
   */
  public fun softDelete(
    deletedAt: Long?,
    updatedAt: Long,
    fingerprint: String,
  ) {
    driver.execute(-1911230862, """
        |UPDATE clipboard_items SET deleted_at = ?, updated_at = ?
        |WHERE fingerprint = ?
        """.trimMargin(), 3) {
          // The placeholders take deletedAt, updatedAt and fingerprint in that order, as
          // bindSoftDelete binds them.
          ClipboardItemLambda(deletedAt, updatedAt, fingerprint, 1).invoke(this)
        }
    notifyQueries(-1911230862) { emit ->
      emit("clipboard_items")
    }
  }

  /**
   * Soft-deletes every non-favorite item created before [before], stamping it with [now].
   */
  public fun cleanupOlderThan(now: Long?, before: Long) {
    // Example: with before 1000 and now 2000, a live non-favorite row created at 999 gets
    // deleted_at and updated_at set to 2000, while a row created at 1000 stays because the test is
    // strict. Rows that are already soft-deleted keep their first deleted_at, so the cutoff
    // deleteExpired applies to them does not move.
    driver.execute(1878394062, """
        |UPDATE clipboard_items SET deleted_at = ?, updated_at = ?
        |WHERE deleted_at IS NULL AND favorite = 0 AND created_at < ?
        """.trimMargin(), 3) {
          // now fills both deleted_at and updated_at, so each affected row carries the same stamp
          // in both columns.
          bindLong(0, now)
          bindLong(1, now)
          bindLong(2, before)
        }
    notifyQueries(1878394062) { emit ->
      emit("clipboard_items")
    }
  }

  /**
   * Permanently removes rows that were soft-deleted strictly before the cutoff. Live rows, whose
   * deleted_at is NULL, never match. A null before makes the comparison NULL in SQL, so nothing is
   * removed.
   */
  public fun deleteExpired(before: Long?) {
    driver.execute(-96868899,
        "DELETE FROM clipboard_items WHERE deleted_at IS NOT NULL AND deleted_at < ?", 1) {
          // The single placeholder takes before, which bindDeleteExpired also binds at index 0.
          QueryExecutorLambda(9, before).invoke(this)
        }
    // Fires even when no row was deleted.
    notifyQueries(-96868899) { emit ->
      emit("clipboard_items")
    }
  }

  /**
   * Replaces render_data and updated_at of the row with this id. search_text and content_length
   * are left as they were, so search keeps matching the earlier search_text.
   */
  public fun updateRenderData(
    renderData: String,
    updatedAt: Long,
    id: String,
  ) {
    driver.execute(-1633192378, """
        |UPDATE clipboard_items SET render_data = ?, updated_at = ?
        |WHERE id = ?
        """.trimMargin(), 3) {
          // The placeholders take renderData, updatedAt and id in that order, as
          // bindUpdateRenderData binds them.
          ClipboardRawDataLambda(renderData, updatedAt, id).invoke(this)
        }
    notifyQueries(-1633192378) { emit ->
      emit("clipboard_items")
    }
  }

  /**
   * Hard-deletes every row, favorites and soft-deleted rows included.
   */
  public fun deleteAll() {
    // A placeholder count of 0 means no binder is passed.
    driver.execute(291558489, "DELETE FROM clipboard_items", 0)
    notifyQueries(291558489) { emit ->
      emit("clipboard_items")
    }
  }

  /**
   * Query for search, holding its three bind values. Each execute call runs the SQL against the
   * driver again, so every run reflects the table as it is at that moment.
   */
  public inner class SearchQuery<out T : Any>(
    public val query: String,
    public val limit: Long,
    public val offset: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers under the clipboard_items table name, the same name every write passes to
     * notifyQueries; this is how a write reaches the observers of this query.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("clipboard_items", listener = listener)
    }

    /**
     * Removes the listener from that table name. A listener that is never removed keeps receiving
     * the notification from every write.
     */
    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("clipboard_items", listener = listener)
    }

    /**
     * Selects the eleven columns in the fixed order that the companion row readers index as 0
     * through 10, so adding or reordering a column means changing those readers too. The 3 is the
     * placeholder count for the term, LIMIT and OFFSET.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1338555429, """
    |SELECT clipboard_items.id, clipboard_items.fingerprint, clipboard_items.render_type, clipboard_items.render_data, clipboard_items.search_text, clipboard_items.source_app, clipboard_items.content_length, clipboard_items.favorite, clipboard_items.created_at, clipboard_items.updated_at, clipboard_items.deleted_at
    |FROM clipboard_items
    |WHERE deleted_at IS NULL AND search_text LIKE '%' || ? || '%'
    |ORDER BY created_at DESC
    |LIMIT ? OFFSET ?
    """.trimMargin(), mapper, 3) {
      QueryExecutorLambda(1, this@SearchQuery).invoke(this)
    }

    /**
     * Binds in placeholder order: search term, then LIMIT, then OFFSET.
     */
    public fun bindParameters(statement: SqlPreparedStatement): Unit = statement.run {
      bindString(0, query)
      bindLong(1, limit)
      bindLong(2, offset)
    }

    /**
     * Names the .sq file and the statement label, which makes the query identifiable when printed.
     */
    override fun toString(): String = "ClipboardItems.sq:search"
  }

  /**
   * Query for selectAll, carrying limit and offset for its two placeholders.
   */
  public inner class SelectAllQuery<out T : Any>(
    public val limit: Long,
    public val offset: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("clipboard_items", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("clipboard_items", listener = listener)
    }

    /**
     * Same column list as the search select, filtered only on deleted_at; 2 is the placeholder
     * count.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1065707672, """
    |SELECT clipboard_items.id, clipboard_items.fingerprint, clipboard_items.render_type, clipboard_items.render_data, clipboard_items.search_text, clipboard_items.source_app, clipboard_items.content_length, clipboard_items.favorite, clipboard_items.created_at, clipboard_items.updated_at, clipboard_items.deleted_at
    |FROM clipboard_items
    |WHERE deleted_at IS NULL
    |ORDER BY created_at DESC
    |LIMIT ? OFFSET ?
    """.trimMargin(), mapper, 2) {
      QueryExecutorLambda(2, this@SelectAllQuery).invoke(this)
    }

    /**
     * LIMIT first and OFFSET second, matching the SQL.
     */
    public fun bindParameters(statement: SqlPreparedStatement): Unit = statement.run {
      bindLong(0, limit)
      bindLong(1, offset)
    }

    override fun toString(): String = "ClipboardItems.sq:selectAll"
  }

  /**
   * Query holding the fingerprint to look up.
   */
  public inner class SelectByFingerprintQuery<out T : Any>(
    public val fingerprint: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("clipboard_items", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("clipboard_items", listener = listener)
    }

    /**
     * LIMIT 1 caps the result at one row, so a single-row read never meets a second match.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-440006380, """
    |SELECT clipboard_items.id, clipboard_items.fingerprint, clipboard_items.render_type, clipboard_items.render_data, clipboard_items.search_text, clipboard_items.source_app, clipboard_items.content_length, clipboard_items.favorite, clipboard_items.created_at, clipboard_items.updated_at, clipboard_items.deleted_at
    |FROM clipboard_items
    |WHERE fingerprint = ?
    |LIMIT 1
    """.trimMargin(), mapper, 1) {
      QueryExecutorLambda(3, this@SelectByFingerprintQuery).invoke(this)
    }

    /**
     * The only placeholder takes the fingerprint.
     */
    public fun bindParameters(statement: SqlPreparedStatement): Unit = statement.run {
      bindString(0, fingerprint)
    }

    override fun toString(): String = "ClipboardItems.sq:selectByFingerprint"
  }

  /**
   * Query holding the id to look up.
   */
  public inner class SelectByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("clipboard_items", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("clipboard_items", listener = listener)
    }

    /**
     * The same one-row cap applies. deleted_at is among the returned columns, so callers can tell
     * that a row is hidden.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1322841835, """
    |SELECT clipboard_items.id, clipboard_items.fingerprint, clipboard_items.render_type, clipboard_items.render_data, clipboard_items.search_text, clipboard_items.source_app, clipboard_items.content_length, clipboard_items.favorite, clipboard_items.created_at, clipboard_items.updated_at, clipboard_items.deleted_at
    |FROM clipboard_items
    |WHERE id = ?
    |LIMIT 1
    """.trimMargin(), mapper, 1) {
      QueryExecutorLambda(4, this@SelectByIdQuery).invoke(this)
    }

    public fun bindParameters(statement: SqlPreparedStatement): Unit = statement.run {
      bindString(0, id)
    }

    override fun toString(): String = "ClipboardItems.sq:selectById"
  }

  /**
   * Query holding renderType and the page bounds.
   */
  public inner class SelectByTypeQuery<out T : Any>(
    public val renderType: String,
    public val limit: Long,
    public val offset: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("clipboard_items", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("clipboard_items", listener = listener)
    }

    /**
     * render_type is compared with =, so under SQLite's default collation the match is exact and
     * case-sensitive. 3 is the placeholder count.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-58964726, """
    |SELECT clipboard_items.id, clipboard_items.fingerprint, clipboard_items.render_type, clipboard_items.render_data, clipboard_items.search_text, clipboard_items.source_app, clipboard_items.content_length, clipboard_items.favorite, clipboard_items.created_at, clipboard_items.updated_at, clipboard_items.deleted_at
    |FROM clipboard_items
    |WHERE deleted_at IS NULL AND render_type = ?
    |ORDER BY created_at DESC
    |LIMIT ? OFFSET ?
    """.trimMargin(), mapper, 3) {
      QueryExecutorLambda(5, this@SelectByTypeQuery).invoke(this)
    }

    /**
     * renderType, then LIMIT, then OFFSET, as in the SQL.
     */
    public fun bindParameters(statement: SqlPreparedStatement): Unit = statement.run {
      bindString(0, renderType)
      bindLong(1, limit)
      bindLong(2, offset)
    }

    override fun toString(): String = "ClipboardItems.sq:selectByType"
  }

  /**
   * Query for countByType; T is whatever its mapper returns, which is Long in countByType.
   */
  public inner class CountByTypeQuery<out T : Any>(
    public val renderType: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("clipboard_items", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("clipboard_items", listener = listener)
    }

    /**
     * No ORDER BY or LIMIT is needed because the aggregate returns a single row.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-686149181,
        "SELECT COUNT(*) FROM clipboard_items WHERE deleted_at IS NULL AND render_type = ?", mapper, 1) {
      QueryExecutorLambda(0, this@CountByTypeQuery).invoke(this)
    }

    public fun bindParameters(statement: SqlPreparedStatement): Unit = statement.run {
      bindString(0, renderType)
    }

    override fun toString(): String = "ClipboardItems.sq:countByType"
  }

  /**
   * Query for selectFavorites, holding the page bounds.
   */
  public inner class SelectFavoritesQuery<out T : Any>(
    public val limit: Long,
    public val offset: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("clipboard_items", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("clipboard_items", listener = listener)
    }

    /**
     * favorite = 1 matches that exact value only; 2 is the placeholder count.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1963010338, """
    |SELECT clipboard_items.id, clipboard_items.fingerprint, clipboard_items.render_type, clipboard_items.render_data, clipboard_items.search_text, clipboard_items.source_app, clipboard_items.content_length, clipboard_items.favorite, clipboard_items.created_at, clipboard_items.updated_at, clipboard_items.deleted_at
    |FROM clipboard_items
    |WHERE deleted_at IS NULL AND favorite = 1
    |ORDER BY created_at DESC
    |LIMIT ? OFFSET ?
    """.trimMargin(), mapper, 2) {
      QueryExecutorLambda(6, this@SelectFavoritesQuery).invoke(this)
    }

    public fun bindParameters(statement: SqlPreparedStatement): Unit = statement.run {
      bindLong(0, limit)
      bindLong(1, offset)
    }

    override fun toString(): String = "ClipboardItems.sq:selectFavorites"
  }

  /**
   * Query holding the inclusive lower bound on created_at.
   */
  public inner class SelectSinceQuery<out T : Any>(
    public val sinceMs: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("clipboard_items", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("clipboard_items", listener = listener)
    }

    /**
     * With no LIMIT, every run returns the whole matching set; a sinceMs at or below the smallest
     * created_at returns every live row.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1926317247, """
    |SELECT clipboard_items.id, clipboard_items.fingerprint, clipboard_items.render_type, clipboard_items.render_data, clipboard_items.search_text, clipboard_items.source_app, clipboard_items.content_length, clipboard_items.favorite, clipboard_items.created_at, clipboard_items.updated_at, clipboard_items.deleted_at
    |FROM clipboard_items
    |WHERE created_at >= ? AND deleted_at IS NULL
    |ORDER BY created_at DESC
    """.trimMargin(), mapper, 1) {
      QueryExecutorLambda(7, this@SelectSinceQuery).invoke(this)
    }

    /**
     * The only placeholder takes sinceMs.
     */
    public fun bindParameters(statement: SqlPreparedStatement): Unit = statement.run {
      bindLong(0, sinceMs)
    }

    override fun toString(): String = "ClipboardItems.sq:selectSince"
  }

  /**
   * Holds helpers that read a cursor row into a mapper, build a Clipboard_items from eleven
   * values, or bind statement parameters, each following the column or placeholder order of the
   * matching SQL.
   */
  public companion object {
    /**
     * Reads the current cursor row at indexes 0 to 10 in the select's column order. Columns 0 to 5
     * and 7 to 9 pass through a non-null assertion, so a NULL in any of them throws
     * NullPointerException, while content_length at 6 and deleted_at at 10 pass through as null.
     */
    @JvmStatic public fun <T : Any> mapSearchRow(mapper: ClipboardItemMapper<T>, cursor: SqlCursor): T =
      mapper(
        cursor.getString(0)!!,
        cursor.getString(1)!!,
        cursor.getString(2)!!,
        cursor.getString(3)!!,
        cursor.getString(4)!!,
        cursor.getString(5)!!,
        cursor.getLong(6),
        cursor.getLong(7)!!,
        cursor.getLong(8)!!,
        cursor.getLong(9)!!,
        cursor.getLong(10),
      )

    /**
     * Reads the same way as mapSearchRow, since the selectAll column list is identical.
     */
    @JvmStatic public fun <T : Any> mapSelectAllRow(mapper: ClipboardItemMapper<T>, cursor: SqlCursor): T =
      mapper(
        cursor.getString(0)!!,
        cursor.getString(1)!!,
        cursor.getString(2)!!,
        cursor.getString(3)!!,
        cursor.getString(4)!!,
        cursor.getString(5)!!,
        cursor.getLong(6),
        cursor.getLong(7)!!,
        cursor.getLong(8)!!,
        cursor.getLong(9)!!,
        cursor.getLong(10),
      )

    /**
     * Same index order and null rules as mapSearchRow.
     */
    @JvmStatic public fun <T : Any> mapSelectByFingerprintRow(mapper: ClipboardItemMapper<T>, cursor: SqlCursor): T =
      mapper(
        cursor.getString(0)!!,
        cursor.getString(1)!!,
        cursor.getString(2)!!,
        cursor.getString(3)!!,
        cursor.getString(4)!!,
        cursor.getString(5)!!,
        cursor.getLong(6),
        cursor.getLong(7)!!,
        cursor.getLong(8)!!,
        cursor.getLong(9)!!,
        cursor.getLong(10),
      )

    /**
     * Same index order and null rules as mapSearchRow.
     */
    @JvmStatic public fun <T : Any> mapSelectByIdRow(mapper: ClipboardItemMapper<T>, cursor: SqlCursor): T =
      mapper(
        cursor.getString(0)!!,
        cursor.getString(1)!!,
        cursor.getString(2)!!,
        cursor.getString(3)!!,
        cursor.getString(4)!!,
        cursor.getString(5)!!,
        cursor.getLong(6),
        cursor.getLong(7)!!,
        cursor.getLong(8)!!,
        cursor.getLong(9)!!,
        cursor.getLong(10),
      )

    /**
     * Same index order and null rules as mapSearchRow.
     */
    @JvmStatic public fun <T : Any> mapSelectByTypeRow(mapper: ClipboardItemMapper<T>, cursor: SqlCursor): T =
      mapper(
        cursor.getString(0)!!,
        cursor.getString(1)!!,
        cursor.getString(2)!!,
        cursor.getString(3)!!,
        cursor.getString(4)!!,
        cursor.getString(5)!!,
        cursor.getLong(6),
        cursor.getLong(7)!!,
        cursor.getLong(8)!!,
        cursor.getLong(9)!!,
        cursor.getLong(10),
      )

    /**
     * Same index order and null rules as mapSearchRow, for the favorites select.
     */
    @JvmStatic public fun <T : Any> mapFavoritesRow(mapper: ClipboardItemMapper<T>, cursor: SqlCursor): T =
      mapper(
        cursor.getString(0)!!,
        cursor.getString(1)!!,
        cursor.getString(2)!!,
        cursor.getString(3)!!,
        cursor.getString(4)!!,
        cursor.getString(5)!!,
        cursor.getLong(6),
        cursor.getLong(7)!!,
        cursor.getLong(8)!!,
        cursor.getLong(9)!!,
        cursor.getLong(10),
      )

    /**
     * Same index order and null rules as mapSearchRow, for the selectSince select.
     */
    @JvmStatic public fun <T : Any> mapSelectSinceRow(mapper: ClipboardItemMapper<T>, cursor: SqlCursor): T =
      mapper(
        cursor.getString(0)!!,
        cursor.getString(1)!!,
        cursor.getString(2)!!,
        cursor.getString(3)!!,
        cursor.getString(4)!!,
        cursor.getString(5)!!,
        cursor.getLong(6),
        cursor.getLong(7)!!,
        cursor.getLong(8)!!,
        cursor.getLong(9)!!,
        cursor.getLong(10),
      )

    /**
     * Builds a Clipboard_items by position from the eleven values. Swapping two parameters of the
     * same type would still compile and would store the values in the wrong fields.
     */
    @JvmStatic public fun newSearchItem(id: String, fingerprint: String, render_type: String, render_data: String, search_text: String, source_app: String, content_length: Long?, favorite: Long, created_at: Long, updated_at: Long, deleted_at: Long?): Clipboard_items =
      Clipboard_items(
        id,
        fingerprint,
        render_type,
        render_data,
        search_text,
        source_app,
        content_length,
        favorite,
        created_at,
        updated_at,
        deleted_at
      )

    /**
     * Same positional construction as newSearchItem.
     */
    @JvmStatic public fun newAllItem(id: String, fingerprint: String, render_type: String, render_data: String, search_text: String, source_app: String, content_length: Long?, favorite: Long, created_at: Long, updated_at: Long, deleted_at: Long?): Clipboard_items =
      Clipboard_items(
        id,
        fingerprint,
        render_type,
        render_data,
        search_text,
        source_app,
        content_length,
        favorite,
        created_at,
        updated_at,
        deleted_at
      )

    /**
     * Same positional construction; fingerprint_ is only a parameter name and still fills the
     * second field.
     */
    @JvmStatic public fun newFingerprintItem(id: String, fingerprint_: String, render_type: String, render_data: String, search_text: String, source_app: String, content_length: Long?, favorite: Long, created_at: Long, updated_at: Long, deleted_at: Long?): Clipboard_items =
      Clipboard_items(
        id,
        fingerprint_,
        render_type,
        render_data,
        search_text,
        source_app,
        content_length,
        favorite,
        created_at,
        updated_at,
        deleted_at
      )

    /**
     * Same positional construction; id_ still fills the first field.
     */
    @JvmStatic public fun newSelectByIdItem(id_: String, fingerprint: String, render_type: String, render_data: String, search_text: String, source_app: String, content_length: Long?, favorite: Long, created_at: Long, updated_at: Long, deleted_at: Long?): Clipboard_items =
      Clipboard_items(
        id_,
        fingerprint,
        render_type,
        render_data,
        search_text,
        source_app,
        content_length,
        favorite,
        created_at,
        updated_at,
        deleted_at
      )

    /**
     * Same positional construction as newSearchItem.
     */
    @JvmStatic public fun newTypeItem(id: String, fingerprint: String, render_type: String, render_data: String, search_text: String, source_app: String, content_length: Long?, favorite: Long, created_at: Long, updated_at: Long, deleted_at: Long?): Clipboard_items =
      Clipboard_items(
        id,
        fingerprint,
        render_type,
        render_data,
        search_text,
        source_app,
        content_length,
        favorite,
        created_at,
        updated_at,
        deleted_at
      )

    /**
     * Same positional construction as newSearchItem.
     */
    @JvmStatic public fun newFavoritesItem(id: String, fingerprint: String, render_type: String, render_data: String, search_text: String, source_app: String, content_length: Long?, favorite: Long, created_at: Long, updated_at: Long, deleted_at: Long?): Clipboard_items =
      Clipboard_items(
        id,
        fingerprint,
        render_type,
        render_data,
        search_text,
        source_app,
        content_length,
        favorite,
        created_at,
        updated_at,
        deleted_at
      )

    /**
     * Same positional construction as newSearchItem.
     */
    @JvmStatic public fun newSinceItem(id: String, fingerprint: String, render_type: String, render_data: String, search_text: String, source_app: String, content_length: Long?, favorite: Long, created_at: Long, updated_at: Long, deleted_at: Long?): Clipboard_items =
      Clipboard_items(
        id,
        fingerprint,
        render_type,
        render_data,
        search_text,
        source_app,
        content_length,
        favorite,
        created_at,
        updated_at,
        deleted_at
      )

    /**
     * Binds deletedAt, updatedAt and id at indexes 0, 1 and 2 of the softDeleteById SQL; a null
     * deletedAt binds NULL and so makes the row visible again.
     */
    @JvmStatic public fun bindSoftDeleteById(deletedAt: Long?, updatedAt: Long, id: String, statement: SqlPreparedStatement): Unit = statement.run {
          bindLong(0, deletedAt)
          bindLong(1, updatedAt)
          bindString(2, id)
    }

    /**
     * Binds deletedAt, updatedAt and fingerprint at indexes 0, 1 and 2 of the softDelete SQL, with
     * the same null rule.
     */
    @JvmStatic public fun bindSoftDelete(deletedAt: Long?, updatedAt: Long, fingerprint: String, statement: SqlPreparedStatement): Unit = statement.run {
          bindLong(0, deletedAt)
          bindLong(1, updatedAt)
          bindString(2, fingerprint)
    }

    /**
     * Binds renderData, updatedAt and id at indexes 0, 1 and 2 of the updateRenderData SQL.
     */
    @JvmStatic public fun bindUpdateRenderData(renderData: String, updatedAt: Long, id: String, statement: SqlPreparedStatement): Unit = statement.run {
          bindString(0, renderData)
          bindLong(1, updatedAt)
          bindString(2, id)
    }

    /**
     * Binds the cutoff at index 0; a null cutoff binds NULL, which matches no row.
     */
    @JvmStatic public fun bindDeleteExpired(before: Long?, statement: SqlPreparedStatement): Unit = statement.run {
          bindLong(0, before)
    }
  }
}
