/*
 * Holds a snapshot of LAN sync state (discovery, peer counts, connection attempts, retries and
 * network) and renders it as plain text with one "name: value" line per property.
 */
package com.norvonix.android.lan

/**
 * 诊断信息数据类
 */
data class LanSyncDiagnostic(
    val isRunning: Boolean,
    val isDiscovering: Boolean,
    val discoveryErrorCode: Int?,
    val nsdRegistrationSuccess: Boolean,
    val discoveredPeers: Int,
    val pendingPeers: Int,
    val knownPeers: Int,
    val connectedCount: Int,
    val searchDurationMs: Long,
    val lastPeerFoundAt: Long?,
    val lastConnectAttempt: String?,
    val lastConnectError: String?,
    val retryCount: Int,
    val networkType: String,
    val wifiSsid: String?
) {
    /**
     * Appends the properties in declaration order. Each line ends with a newline, including the
     * last one.
     */
    fun toDiagnosticText(): String = buildString {
        appendLine("isRunning: $isRunning")
        appendLine("isDiscovering: $isDiscovering")
        // A null error code, attempt, error or SSID prints as a dash.
        appendLine("discoveryErrorCode: ${discoveryErrorCode ?: "-"}")
        appendLine("nsdRegistrationSuccess: $nsdRegistrationSuccess")
        appendLine("discoveredPeers: $discoveredPeers")
        appendLine("pendingPeers: $pendingPeers")
        appendLine("knownPeers: $knownPeers")
        appendLine("connectedCount: $connectedCount")
        appendLine("searchDurationMs: $searchDurationMs")
        // Unlike the other nullable fields, a missing lastPeerFoundAt prints the literal word
        // null.
        appendLine("lastPeerFoundAt: ${lastPeerFoundAt ?: "null"}")
        appendLine("lastConnectAttempt: ${lastConnectAttempt ?: "-"}")
        appendLine("lastConnectError: ${lastConnectError ?: "-"}")
        appendLine("retryCount: $retryCount")
        appendLine("networkType: $networkType")
        appendLine("wifiSsid: ${wifiSsid ?: "-"}")
    }
}
