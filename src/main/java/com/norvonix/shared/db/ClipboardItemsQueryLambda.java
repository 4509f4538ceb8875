package com.norvonix.shared.db;

import app.cash.sqldelight.db.SqlCursor;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function11;

/**
 * Row mapper for clipboard item queries: mapper builds the result object and branch picks the
 * query. These branch numbers differ from ClipboardQueryFunction's (type is 0 here but 3 there),
 * so pair them by name, not number.
 */
public final class ClipboardItemsQueryLambda<T> implements Function1<SqlCursor, T> {

    public final int branch;
    public final Function11<String, String, String, String, String, String, Long, Long, Long, Long, Long, T> mapper;



    public ClipboardItemsQueryLambda(Function11<String, String, String, String, String, String, Long, Long, Long, Long, Long, T> mapper, int branch) {
        this.branch = branch;
        this.mapper = mapper;
    }

    @Override
    public final T invoke(SqlCursor cursor) {
        switch (this.branch) {
            case 0:

                return ClipboardItemsQueries.mapSelectByTypeRow(mapper, cursor);
            case 1:
                return ClipboardItemsQueries.mapSelectByIdRow(mapper, cursor);
            case 2:
                return ClipboardItemsQueries.mapSearchRow(mapper, cursor);
            case 3:
                return ClipboardItemsQueries.mapSelectSinceRow(mapper, cursor);
            case 4:
                return ClipboardItemsQueries.mapFavoritesRow(mapper, cursor);
            case 5:
                return ClipboardItemsQueries.mapSelectByFingerprintRow(mapper, cursor);
            default:
                return ClipboardItemsQueries.mapSelectAllRow(mapper, cursor);
        }
    }
}
