package com.norvonix.shared.data.model

import kotlinx.serialization.Serializable

/**
 * LAN 同步消息载体
 */
@Serializable
data class LanSyncMessage(
    val type: String,
    val payload: LanSyncPayload? = null,
)
