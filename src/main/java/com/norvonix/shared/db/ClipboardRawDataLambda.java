package com.norvonix.shared.db;

import app.cash.sqldelight.db.SqlPreparedStatement;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Both binders receive itemId, rawId and type in the same order; only the branch differs. 0 binds
 * the render data update, and 1 binds the raw data insert.
 */
public final class ClipboardRawDataLambda implements Function1 {

    public final int branch;
    public final String itemId;
    public final String type;

    public final long rawId;

    // The parameter order selects the branch.
    public ClipboardRawDataLambda(String itemId, long rawId, String type) {
        this.branch = 0;
        this.itemId = itemId;
        this.rawId = rawId;
        this.type = type;
    }

    /**
     * Swapping the long and String arguments at a call site switches from the update binder to the
     * insert binder without any error.
     */
    public ClipboardRawDataLambda(String itemId, String type, long rawId) {
        this.branch = 1;
        this.itemId = itemId;
        this.type = type;
        this.rawId = rawId;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (this.branch) {
            case 0:
                ClipboardItemsQueries.bindUpdateRenderData(itemId, rawId, type, (SqlPreparedStatement) argument);
                return Unit.INSTANCE;
            default:
                ClipboardRawDataQueries.insertRawDataBinder(itemId, rawId, type, (SqlPreparedStatement) argument);
                return Unit.INSTANCE;
        }
    }
}
