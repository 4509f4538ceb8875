/*
 * Gives the serializable body that opens a pairing session, with snake_case JSON keys.
 */
package com.norvonix.android.pairing

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A default Json setup leaves the status and mode defaults out of the encoded output.
 */
@Serializable
data class PairingSessionInsert(
    @SerialName("pair_code") val pairCode: String,
    @SerialName("initiator_device_id") val initiatorDeviceId: String,
    @SerialName("initiator_public_key") val initiatorPublicKey: String,
    val status: String = "waiting",
    val mode: String = "new_pair",
)
