/*
 * Serializable record of a device's id and name, using snake_case JSON keys; an absent joined_at
 * decodes as null.
 */
package com.norvonix.android.pairing

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GroupMember(
    @SerialName("device_id") val deviceId: String,
    @SerialName("device_name") val deviceName: String,
    @SerialName("joined_at") val joinedAt: String? = null
)
