/*
 * Holds one sync event as a serializable record whose payload is an arbitrary JSON object.
 */
package com.norvonix.shared.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Snake_case JSON keys map through SerialName; absent optional keys decode as null, and an absent
 * event type decodes as clipboard_new.
 */
@Serializable
data class SyncEvent(
    val seq: Long,
    @SerialName("pair_id") val pairId: String? = null,
    @SerialName("event_type") val eventType: String = "clipboard_new",
    val fingerprint: String,
    @SerialName("render_type") val renderType: String? = null,
    val payload: JsonObject,
    @SerialName("source_device_id") val sourceDeviceId: String? = null,
    @SerialName("created_at") val createdAt: String? = null
)
