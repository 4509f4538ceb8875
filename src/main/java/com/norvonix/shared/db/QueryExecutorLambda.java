package com.norvonix.shared.db;

import B3.Function1;

/**
 * Binds parameters for one query into a prepared statement. query holds a different type per
 * branch and is cast back, so branch and query must be created together.
 */
public final class QueryExecutorLambda implements Function1 {
    public final int branch;
    public final Object query;


    public QueryExecutorLambda(int branch, Object query) {
        this.branch = branch;
        this.query = query;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (this.branch) {
            case 0:
                // Branches 0 to 7 expect ClipboardItemsQueries query objects and 8 expects a
                // ClipboardRawDataQueries one. A query of another type throws ClassCastException.
                return ClipboardItemsQueries.CountByTypeQuery.bindParameters((ClipboardItemsQueries.CountByTypeQuery) query, (I1.SqlPreparedStatement) argument);
            case 1:
                return ClipboardItemsQueries.SearchQuery.bindParameters((ClipboardItemsQueries.SearchQuery) query, (I1.SqlPreparedStatement) argument);
            case 2:
                return ClipboardItemsQueries.SelectAllQuery.bindParameters((ClipboardItemsQueries.SelectAllQuery) query, (I1.SqlPreparedStatement) argument);
            case 3:
                return ClipboardItemsQueries.SelectByFingerprintQuery.bindParameters((ClipboardItemsQueries.SelectByFingerprintQuery) query, (I1.SqlPreparedStatement) argument);
            case 4:
                return ClipboardItemsQueries.SelectByIdQuery.bindParameters((ClipboardItemsQueries.SelectByIdQuery) query, (I1.SqlPreparedStatement) argument);
            case 5:
                return ClipboardItemsQueries.SelectByTypeQuery.bindParameters((ClipboardItemsQueries.SelectByTypeQuery) query, (I1.SqlPreparedStatement) argument);
            case 6:
                return ClipboardItemsQueries.SelectFavoritesQuery.bindParameters((ClipboardItemsQueries.SelectFavoritesQuery) query, (I1.SqlPreparedStatement) argument);
            case 7:
                return ClipboardItemsQueries.SelectSinceQuery.bindParameters((ClipboardItemsQueries.SelectSinceQuery) query, (I1.SqlPreparedStatement) argument);
            case 8:
                return ClipboardRawDataQueries.SelectByItemIdQuery.bindItemId((ClipboardRawDataQueries.SelectByItemIdQuery) query, (I1.SqlPreparedStatement) argument);
            case 9:
                // Branch 9 and the default take a plain value instead of a query object: a Long
                // for bindDeleteExpired, and a String for any branch above 9.
                return ClipboardItemsQueries.bindDeleteExpired((Long) query, (I1.SqlPreparedStatement) argument);
            default:
                return ClipboardRawDataQueries.bindStringArgument((String) query, (I1.SqlPreparedStatement) argument);

        }
    }
}
