package com.norvonix.shared.data.model

import kotlinx.serialization.Serializable

/**
 * 全量同步的一条记录（gzip JSON 列表的元素）。
 */
@Serializable
data class FullSyncItem(
    val fingerprint: String,
    val renderType: String,
    val searchText: String? = null,
    val sourceApp: String? = null,
    val contentLength: Long? = null,
    val favorite: Boolean = false,
    val createdAt: Long,
    val updatedAt: Long,
    val fullText: String? = null,
    val hasImage: Boolean = false,
    val deleted: Boolean = false,
)
