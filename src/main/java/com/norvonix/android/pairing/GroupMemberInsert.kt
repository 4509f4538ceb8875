/*
 * Ties a device's id and name to a pair_id, serialized with snake_case JSON keys and no join time.
 */
package com.norvonix.android.pairing

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GroupMemberInsert(
    @SerialName("pair_id") val pairId: String,
    @SerialName("device_id") val deviceId: String,
    @SerialName("device_name") val deviceName: String
)
