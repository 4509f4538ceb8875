package com.norvonix.shared.db;

import app.cash.sqldelight.db.SqlPreparedStatement;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Binds soft-delete parameters into a prepared statement. Branch 0 uses the by-id binder and any
 * other branch the fingerprint one; both take deletedAt, updatedAt and key in that order.
 */
public final class ClipboardItemLambda implements Function1 {
    public final int branch;
    public final Long deletedAt;
    public final long updatedAt;

    public final String key;

    public ClipboardItemLambda(Long deletedAt, long updatedAt, String key, int branch) {
        this.branch = branch;
        this.deletedAt = deletedAt;
        this.updatedAt = updatedAt;
        this.key = key;
    }

    @Override
    public final Object invoke(Object statement) {
        switch (this.branch) {
            case 0:
                ClipboardItemsQueries.bindSoftDeleteById(deletedAt, updatedAt, key, (SqlPreparedStatement) statement);
                return Unit.INSTANCE;
            default:
                ClipboardItemsQueries.bindSoftDelete(deletedAt, updatedAt, key, (SqlPreparedStatement) statement);
                return Unit.INSTANCE;
        }
    }
}
