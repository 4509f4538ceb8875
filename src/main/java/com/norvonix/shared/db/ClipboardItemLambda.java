package com.norvonix.shared.db;

import app.cash.sqldelight.db.SqlPreparedStatement;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Binds soft-delete parameters into a prepared statement. Branch 0 uses the by-id binder and any
 * other branch the general one; both take id, timestamp and fingerprint in that order.
 */
public final class ClipboardItemLambda implements Function1 {
    public final int branch;
    public final Long id;
    public final long timestamp;

    public final String fingerprint;

    public ClipboardItemLambda(Long id, long timestamp, String fingerprint, int branch) {
        this.branch = branch;
        this.id = id;
        this.timestamp = timestamp;
        this.fingerprint = fingerprint;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (this.branch) {
            case 0:
                ClipboardItemsQueries.bindSoftDeleteById(id, timestamp, fingerprint, (SqlPreparedStatement) argument);
                return Unit.INSTANCE;
            default:
                ClipboardItemsQueries.bindSoftDelete(id, timestamp, fingerprint, (SqlPreparedStatement) argument);
                return Unit.INSTANCE;
        }
    }
}
