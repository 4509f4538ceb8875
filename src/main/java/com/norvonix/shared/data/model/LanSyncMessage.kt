/*
 * Serializable LAN message holding a type string and an optional payload, plus constants for the
 * protocol version, default port and service type.
 */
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

const val LAN_SYNC_PROTOCOL_VERSION = 1

const val LAN_SYNC_DEFAULT_PORT = 23816

/**
 * Follows the DNS-SD service type form, with a TCP protocol label.
 */
const val LAN_SYNC_SERVICE_TYPE = "_norvonix._tcp."
