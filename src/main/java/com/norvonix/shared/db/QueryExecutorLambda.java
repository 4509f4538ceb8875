/*
 * Binds a prepared statement's parameters for one of several queries. query holds either a query
 * object whose own binder is called, or a bare Long or String passed to a static binder. The
 * branch chosen at construction decides both the cast and the binder, so the two must be paired
 * when the instance is created.
 */
package com.norvonix.shared.db;

import app.cash.sqldelight.db.SqlPreparedStatement;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class QueryExecutorLambda implements Function1 {
    public final int branch;
    /**
     * Typed as Object, so a mismatch between branch and query surfaces only as a
     * ClassCastException when invoke runs.
     */
    public final Object query;


    public QueryExecutorLambda(int branch, Object query) {
        this.branch = branch;
        this.query = query;
    }

    @Override
    public final Object invoke(Object statement) {
        switch (this.branch) {
            case 0:
                ((ClipboardItemsQueries.CountByTypeQuery<?>) query).bindParameters((SqlPreparedStatement) statement);
                return Unit.INSTANCE;
            case 1:
                ((ClipboardItemsQueries.SearchQuery<?>) query).bindParameters((SqlPreparedStatement) statement);
                return Unit.INSTANCE;
            case 2:
                ((ClipboardItemsQueries.SelectAllQuery<?>) query).bindParameters((SqlPreparedStatement) statement);
                return Unit.INSTANCE;
            case 3:
                ((ClipboardItemsQueries.SelectByFingerprintQuery<?>) query).bindParameters((SqlPreparedStatement) statement);
                return Unit.INSTANCE;
            case 4:
                ((ClipboardItemsQueries.SelectByIdQuery<?>) query).bindParameters((SqlPreparedStatement) statement);
                return Unit.INSTANCE;
            case 5:
                ((ClipboardItemsQueries.SelectByTypeQuery<?>) query).bindParameters((SqlPreparedStatement) statement);
                return Unit.INSTANCE;
            case 6:
                ((ClipboardItemsQueries.SelectFavoritesQuery<?>) query).bindParameters((SqlPreparedStatement) statement);
                return Unit.INSTANCE;
            case 7:
                ((ClipboardItemsQueries.SelectSinceQuery<?>) query).bindParameters((SqlPreparedStatement) statement);
                return Unit.INSTANCE;
            // Branch 8 is the only query object from ClipboardRawDataQueries, and it calls
            // bindItemId rather than bindParameters.
            case 8:
                ((ClipboardRawDataQueries.SelectByItemIdQuery<?>) query).bindItemId((SqlPreparedStatement) statement);
                return Unit.INSTANCE;
            case 9:
                // Branch 9 expects a boxed Long in query rather than a query object.
                ClipboardItemsQueries.bindDeleteExpired((Long) query, (SqlPreparedStatement) statement);
                return Unit.INSTANCE;
            // Every branch from 10 up, as well as any negative value, treats query as a String.
            default:
                ClipboardRawDataQueries.bindStringArgument((String) query, (SqlPreparedStatement) statement);
                return Unit.INSTANCE;

        }
    }
}
