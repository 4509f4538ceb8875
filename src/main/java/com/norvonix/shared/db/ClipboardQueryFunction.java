/*
 * Builds a Clipboard_items row object from eleven column values, choosing the
 * ClipboardItemsQueries factory by branch. Every branch passes the same arguments in the same
 * order, so the branch only selects which query's factory runs. The numbering belongs to this
 * class: 3 is the by-type factory and 0 the since factory.
 */
package com.norvonix.shared.db;

import kotlin.jvm.functions.Function11;

public final class ClipboardQueryFunction implements Function11<String, String, String, String, String, String, Long, Long, Long, Long, Long, Clipboard_items> {
    /**
     * Values 0 to 5 pick specific factories; anything else, including negatives, builds through
     * newAllItem.
     */
    public final int branch;


    public ClipboardQueryFunction(int branch) {
        this.branch = branch;
    }


    /**
     * Parameter order must match the column order the mapper supplies; swapping two of the six
     * String columns would not fail and would put values in the wrong fields.
     */
    @Override
    public final Clipboard_items invoke(String id, String fingerprint, String renderType, String renderData, String searchText, String sourceApp, Long contentLength, Long favoriteValue, Long createdAtValue, Long updatedAt, Long deletedAt) {
        // Unboxing throws NullPointerException on a null favorite or createdAt before any branch
        // runs, while contentLength stays nullable.
        long favorite = favoriteValue;
        // favorite and createdAt go on as primitive long, while contentLength, updatedAt and
        // deletedAt stay boxed and may be null.
        long createdAt = createdAtValue;

        switch (this.branch) {
            case 0:
                return ClipboardItemsQueries.newSinceItem(id, fingerprint, renderType, renderData, searchText, sourceApp, contentLength, favorite, createdAt, updatedAt, deletedAt);
            case 1:
                return ClipboardItemsQueries.newSelectByIdItem(id, fingerprint, renderType, renderData, searchText, sourceApp, contentLength, favorite, createdAt, updatedAt, deletedAt);
            case 2:
                return ClipboardItemsQueries.newFingerprintItem(id, fingerprint, renderType, renderData, searchText, sourceApp, contentLength, favorite, createdAt, updatedAt, deletedAt);
            case 3:
                return ClipboardItemsQueries.newTypeItem(id, fingerprint, renderType, renderData, searchText, sourceApp, contentLength, favorite, createdAt, updatedAt, deletedAt);
            case 4:
                return ClipboardItemsQueries.newSearchItem(id, fingerprint, renderType, renderData, searchText, sourceApp, contentLength, favorite, createdAt, updatedAt, deletedAt);
            case 5:
                return ClipboardItemsQueries.newFavoritesItem(id, fingerprint, renderType, renderData, searchText, sourceApp, contentLength, favorite, createdAt, updatedAt, deletedAt);
            default:
                return ClipboardItemsQueries.newAllItem(id, fingerprint, renderType, renderData, searchText, sourceApp, contentLength, favorite, createdAt, updatedAt, deletedAt);

        }
    }
}
