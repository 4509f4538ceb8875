package com.norvonix.shared.db;

import B3.Function1;

/**
 * Row mapper for clipboard item queries: target builds the result object and branch picks the
 * mapper. These branch numbers differ from ClipboardQueryFunction's (type is 0 here but 3 there),
 * so pair them by name, not number.
 */
public final class ClipboardItemsQueryLambda implements Function1 {

    public final int branch;
    public final B3.c_2 target;



    public ClipboardItemsQueryLambda(B3.c_2 target, int branch) {
        this.branch = branch;
        this.target = target;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (this.branch) {
            case 0:

                return ClipboardItemsQueries.mapSelectByTypeRow(target, (I1.SqlCursor) argument);
            case 1:
                return ClipboardItemsQueries.mapSelectByIdRow(target, (I1.SqlCursor) argument);
            case 2:
                return ClipboardItemsQueries.mapSearchRow(target, (I1.SqlCursor) argument);
            case 3:
                return ClipboardItemsQueries.mapSelectSinceRow(target, (I1.SqlCursor) argument);
            case 4:
                return ClipboardItemsQueries.mapFavoritesRow(target, (I1.SqlCursor) argument);
            case 5:
                return ClipboardItemsQueries.mapSelectByFingerprintRow(target, (I1.SqlCursor) argument);
            default:
                return ClipboardItemsQueries.mapSelectAllRow(target, (I1.SqlCursor) argument);
        }
    }
}
