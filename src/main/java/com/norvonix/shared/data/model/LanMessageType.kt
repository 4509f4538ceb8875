/*
 * String constants for the kinds of LAN sync message: handshake and its acknowledgement, full sync
 * request, response, images and completion, single sync events, image transfer, and ping and pong.
 */
package com.norvonix.shared.data.model

/**
 * LAN 同步消息类型
 */
object LanMessageType {
    const val HANDSHAKE = "handshake"
    const val HANDSHAKE_ACK = "handshake_ack"
    const val FULL_SYNC_REQUEST = "full_sync_request"
    const val FULL_SYNC_RESPONSE = "full_sync_response"
    const val SYNC_EVENT = "sync_event"
    const val IMAGE_TRANSFER = "image_transfer"
    const val FULL_SYNC_IMAGE = "full_sync_image"
    const val FULL_SYNC_COMPLETE = "full_sync_complete"
    const val PING = "ping"
    const val PONG = "pong"
}
