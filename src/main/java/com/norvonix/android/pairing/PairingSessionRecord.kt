package com.norvonix.android.pairing

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 配对会话记录数据类
 */
@Serializable
data class PairingSessionRecord(
    @SerialName("pair_code")
    val pairCode: String,
    @SerialName("initiator_device_id")
    val initiatorDeviceId: String,
    @SerialName("initiator_public_key")
    val initiatorPublicKey: String,
    @SerialName("responder_device_id")
    val responderDeviceId: String? = null,
    @SerialName("responder_public_key")
    val responderPublicKey: String? = null,
    val status: String = "waiting",
    val mode: String? = "new_pair",
    @SerialName("encrypted_group_key")
    val encryptedGroupKey: String? = null
)
