package com.norvonix.android.lan

/**
 * A peer resolved through NSD: its service name and the address its server listens on.
 */
class PeerInfo(
    val serviceName: String,
    ip: String,
    val port: Int
) {
    val host: String = ip
}
