/*
 * Serializable sync event to insert, with JSON keys in snake_case. Render type and source device
 * id may be left out, in which case they are null.
 */
package com.norvonix.shared.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class InsertSyncEvent(
    @SerialName("pair_id") val pairId: String,
    @SerialName("event_type") val eventType: String,
    val fingerprint: String,
    @SerialName("render_type") val renderType: String? = null,
    val payload: JsonObject,
    @SerialName("source_device_id") val sourceDeviceId: String? = null,
)
