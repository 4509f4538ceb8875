/*
 * Describes one clipboard entry as a serializable record whose snake_case JSON keys map onto
 * camelCase properties; only id and fingerprint lack defaults, so both must be present when
 * decoding.
 */
package com.norvonix.shared.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Optional keys missing from the input take the defaults below, and the timestamps stay raw
 * strings that are never parsed here.
 */
@Serializable
data class ClipboardItem(
    val id: String,
    @SerialName("user_id") val userId: String? = null,
    @SerialName("fingerprint") val fingerprint: String,
    @SerialName("render_type") val renderType: String = "text-preview",
    @SerialName("render_data") val renderData: String? = null,
    @SerialName("search_text") val searchText: String? = null,
    val favorite: Boolean = false,
    @SerialName("source_device_id") val sourceDeviceId: String? = null,
    @SerialName("source_app") val sourceApp: String? = null,
    @SerialName("content_length") val contentLength: Int? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("deleted_at") val deletedAt: String? = null
)
