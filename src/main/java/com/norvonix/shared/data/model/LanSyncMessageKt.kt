@file:JvmName("LanSyncMessageKt")

package com.norvonix.shared.data.model

const val LAN_SYNC_PROTOCOL_VERSION = 1

const val LAN_SYNC_DEFAULT_PORT = 23816

/**
 * DNS-SD service type; the trailing dot marks a fully qualified name.
 */
const val LAN_SYNC_SERVICE_TYPE = "_norvonix._tcp."
