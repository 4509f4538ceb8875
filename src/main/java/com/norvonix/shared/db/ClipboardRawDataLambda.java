package com.norvonix.shared.db;

import app.cash.sqldelight.db.SqlPreparedStatement;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Both binders receive first, time and second in the same order; only the branch differs. 0 binds
 * the render data update, and 1 binds the raw data insert.
 */
public final class ClipboardRawDataLambda implements Function1 {

    public final int branch;
    public final String first;
    public final String second;

    public final long time;

    // The parameter order selects the branch.
    public ClipboardRawDataLambda(String first, long time, String second) {
        this.branch = 0;
        this.first = first;
        this.time = time;
        this.second = second;
    }

    /**
     * Swapping the long and String arguments at a call site switches from the update binder to the
     * insert binder without any error.
     */
    public ClipboardRawDataLambda(String first, String second, long time) {
        this.branch = 1;
        this.first = first;
        this.second = second;
        this.time = time;
    }

    @Override
    public final Object invoke(Object statement) {
        switch (this.branch) {
            case 0:
                ClipboardItemsQueries.bindUpdateRenderData(first, time, second, (SqlPreparedStatement) statement);
                return Unit.INSTANCE;
            default:
                ClipboardRawDataQueries.insertRawDataBinder(first, time, second, (SqlPreparedStatement) statement);
                return Unit.INSTANCE;
        }
    }
}
