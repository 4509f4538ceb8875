package com.norvonix.shared.data.model

import kotlinx.serialization.Serializable

/**
 * LAN 同步消息的载荷：每种消息只填自己用到的字段，其余为 null（不上线）。
 */
@Serializable
data class LanSyncPayload(
    // handshake / handshake_ack
    val userHash: String? = null,
    val deviceId: String? = null,
    val deviceName: String? = null,
    val protocolVersion: Int? = null,
    // sync_event
    val fromDeviceId: String? = null,
    val eventType: String? = null,
    val fingerprint: String? = null,
    val renderType: String? = null,
    val payload: String? = null,
    // image_transfer / full_sync_image / full_sync_response: size of the binary frame that follows
    val imageDataSize: Long? = null,
    val imageMime: String? = null,
    val imageType: String? = null,
    // full_sync_request
    val sinceDays: Int? = null,
    val batchSize: Int? = null,
    val excludeFingerprints: List<String>? = null,
    // full_sync_response / full_sync_complete
    val totalItems: Int? = null,
    val totalSynced: Int? = null,
    val skippedDuplicates: Int? = null,
    val sessionId: String? = null,
)
