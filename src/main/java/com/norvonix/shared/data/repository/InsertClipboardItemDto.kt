/*
 * Carries one clipboard item's fields for insertion, and each SerialName maps a camelCase property
 * to the snake_case key used when it is serialized.
 */
package com.norvonix.shared.data.repository

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, userId, fingerprint, renderType and renderData are non-null; the other four may be
 * null.
 */
@Serializable
internal data class InsertClipboardItemDto(
    val id: String,
    @SerialName("user_id") val userId: String,
    val fingerprint: String,
    @SerialName("render_type") val renderType: String,
    @SerialName("render_data") val renderData: String,
    @SerialName("search_text") val searchText: String?,
    @SerialName("source_device_id") val sourceDeviceId: String?,
    @SerialName("source_app") val sourceApp: String?,
    @SerialName("content_length") val contentLength: Int?,
)
