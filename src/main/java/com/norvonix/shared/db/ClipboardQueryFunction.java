package com.norvonix.shared.db;

import kotlin.jvm.functions.Function11;

/**
 * Builds the row object for one query from the eleven column values. Branch picks the row class,
 * and any value above 5 produces the select-all row.
 */
public final class ClipboardQueryFunction implements Function11<String, String, String, String, String, String, Long, Long, Long, Object, Number, Clipboard_items> {
    public final int branch;


    public ClipboardQueryFunction(int branch) {
        this.branch = branch;
    }


    @Override
    public final Clipboard_items invoke(String id, String type, String content, String preview, String fingerprint, String deviceId, Long size, Long timestampValue, Long createdAtValue, Object favorite, Number deletedAt) {
        // Unboxing throws NullPointerException on a null timestamp or createdAt before any branch
        // runs, while size stays nullable.
        long timestamp = timestampValue;
        long createdAt = createdAtValue;

        // favorite and deletedAt arrive as Object and Number and are cast to Long, so any other
        // boxed type, such as Integer, throws ClassCastException.
        switch (this.branch) {
            case 0:
                return ClipboardItemsQueries.newSinceItem(id, type, content, preview, fingerprint, deviceId, size, timestamp, createdAt, (Long) favorite, (Long) deletedAt);
            case 1:
                return ClipboardItemsQueries.newSelectByIdItem(id, type, content, preview, fingerprint, deviceId, size, timestamp, createdAt, (Long) favorite, (Long) deletedAt);
            case 2:
                return ClipboardItemsQueries.newFingerprintItem(id, type, content, preview, fingerprint, deviceId, size, timestamp, createdAt, (Long) favorite, (Long) deletedAt);
            case 3:
                return ClipboardItemsQueries.newTypeItem(id, type, content, preview, fingerprint, deviceId, size, timestamp, createdAt, (Long) favorite, (Long) deletedAt);
            case 4:
                return ClipboardItemsQueries.newSearchItem(id, type, content, preview, fingerprint, deviceId, size, timestamp, createdAt, (Long) favorite, (Long) deletedAt);
            case 5:
                return ClipboardItemsQueries.newFavoritesItem(id, type, content, preview, fingerprint, deviceId, size, timestamp, createdAt, (Long) favorite, (Long) deletedAt);
            default:
                return ClipboardItemsQueries.newAllItem(id, type, content, preview, fingerprint, deviceId, size, timestamp, createdAt, (Long) favorite, (Long) deletedAt);

        }
    }
}
