/*
 * Immutable favorites screen state: cards, loading and refresh flags, and selected IDs.
 */
package com.norvonix.android.ui.viewmodel

import com.norvonix.android.ui.components.ClipboardCardData

/** 收藏页状态 */
data class FavoritesState(
    val items: List<ClipboardCardData> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    /** 已选中的项 ID 集合 */
    val selectedIds: Set<String> = emptySet()
) {
    /**
     * Selection mode ends as soon as the set empties.
     */
    val isSelectionMode: Boolean get() = selectedIds.isNotEmpty()
}
