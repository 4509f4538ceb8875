/*
 * Immutable clipboard list screen state: cards, loading flags, filter, search text, paging and
 * selection.
 */
package com.norvonix.android.ui.viewmodel

import com.norvonix.android.ui.components.ClipboardCardData

/** 剪贴板列表状态 */
data class ClipboardListState(
    val items: List<ClipboardCardData> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val filter: FilterType = FilterType.ALL,
    val searchQuery: String = "",
    val hasMore: Boolean = true,
    /** 已选中的项 ID 集合 */
    val selectedIds: Set<String> = emptySet(),
    /** 新增项数量 */
    val newItemCount: Int = 0
) {
    /**
     * Derived rather than stored: any selected ID turns selection mode on.
     */
    val isSelectionMode: Boolean get() = selectedIds.isNotEmpty()
}
