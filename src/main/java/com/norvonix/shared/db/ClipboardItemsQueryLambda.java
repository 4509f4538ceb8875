package com.norvonix.shared.db;

import app.cash.sqldelight.db.SqlCursor;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function11;

/**
 * Row mapper for clipboard item queries: target builds the result object and branch picks the
 * mapper. These branch numbers differ from ClipboardQueryFunction's (type is 0 here but 3 there),
 * so pair them by name, not number.
 */
public final class ClipboardItemsQueryLambda<T> implements Function1<SqlCursor, T> {

    public final int branch;
    public final Function11<String, String, String, String, String, String, Long, Long, Long, Long, Long, T> target;



    public ClipboardItemsQueryLambda(Function11<String, String, String, String, String, String, Long, Long, Long, Long, Long, T> target, int branch) {
        this.branch = branch;
        this.target = target;
    }

    @Override
    public final T invoke(SqlCursor argument) {
        switch (this.branch) {
            case 0:

                return ClipboardItemsQueries.mapSelectByTypeRow(target, argument);
            case 1:
                return ClipboardItemsQueries.mapSelectByIdRow(target, argument);
            case 2:
                return ClipboardItemsQueries.mapSearchRow(target, argument);
            case 3:
                return ClipboardItemsQueries.mapSelectSinceRow(target, argument);
            case 4:
                return ClipboardItemsQueries.mapFavoritesRow(target, argument);
            case 5:
                return ClipboardItemsQueries.mapSelectByFingerprintRow(target, argument);
            default:
                return ClipboardItemsQueries.mapSelectAllRow(target, argument);
        }
    }
}
