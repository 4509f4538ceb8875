package com.norvonix.android.lan

import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.Socket

/**
 * One authenticated TCP link to a peer, inbound or outbound.
 * With an encryption key, JSON frames go out AES-GCM encrypted; binary frames stay plain.
 * Sends are serialized, so the frames of two sends never interleave.
 */
class PeerConnection(
    private val socket: Socket,
    val input: DataInputStream,
    private val output: DataOutputStream,
    val remoteDeviceId: String,
    val remoteDeviceName: String,
    private val encryptionKey: ByteArray? = null
) {
    @Volatile
    var lastActivityTime: Long = System.currentTimeMillis()
        private set

    val isClosed: Boolean get() = socket.isClosed

    fun updateActivity() {
        lastActivityTime = System.currentTimeMillis()
    }

    fun send(json: String) = synchronized(output) {
        writeJson(json)
    }

    fun sendWithBinary(json: String, data: ByteArray) = synchronized(output) {
        writeJson(json)
        LanSyncServer.writeBinaryFrame(output, data)
    }

    private fun writeJson(json: String) {
        if (encryptionKey != null) {
            LanSyncServer.writeEncryptedFrame(output, json, encryptionKey)
        } else {
            LanSyncServer.writeFrame(output, json)
        }
    }

    fun close() {
        try {
            socket.close()
        } catch (_: Exception) {}
    }
}
