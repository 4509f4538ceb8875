/*
 * Opens a TCP connection to a LAN peer, sends a JSON handshake frame and waits for a
 * length-prefixed handshake_ack that must carry the same user hash. On success, the still-open
 * socket and its streams are handed to a PeerConnection for entry exchange. Every failure path
 * closes the socket and returns a Failure with a message instead of throwing. All blocking work
 * runs on the IO dispatcher inside an overall coroutine timeout.
 */
package com.norvonix.android.lan

import android.util.Log
import com.norvonix.shared.data.model.LanSyncMessage
import com.norvonix.shared.data.model.LanSyncPayload
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Client-side LAN sync connection using TCP.
 *
 * Connects to a server, performs the handshake protocol, and returns
 * a [PeerConnection] for entry exchange.
 */
class LanSyncClient(
    private val userHash: String,
    private val deviceId: String,
    private val deviceName: String,
    private val encryptionKey: ByteArray? = null
) {

    /**
     * Unknown keys are ignored, so an ack with fields that LanSyncMessage lacks still decodes
     * instead of throwing.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    /**
     * Connect to a server and perform the handshake.
     *
     * @param host Server host address.
     * @param port Server port.
     * @return Handshake result with PeerConnection on success.
     */
    suspend fun connectAndHandshake(host: String, port: Int): ConnectResult =
        withContext(Dispatchers.IO) {
            val socket = Socket()
            try {
                withTimeout(HANDSHAKE_TIMEOUT_MS) {
                    // The connect step has its own 5-second limit inside the 10-second overall
                    // handshake limit.
                    socket.connect(
                        InetSocketAddress(host, port),
                        CONNECT_TIMEOUT_MS
                    )

                    Log.i(TAG, "Connected to $host:$port")

                    val input = DataInputStream(socket.getInputStream())
                    val output = DataOutputStream(socket.getOutputStream())

                    // Send handshake
                    val handshake = LanSyncMessage(
                        type = "handshake",
                        payload = LanSyncPayload(
                            userHash = userHash,
                            deviceId = deviceId,
                            deviceName = deviceName,
                            protocolVersion = 1
                        )
                    )
                    LanSyncServer.writeFrame(output, json.encodeToString(handshake))

                    // Wait for handshake_ack
                    socket.soTimeout = HANDSHAKE_TIMEOUT_MS.toInt()
                    // With soTimeout set, a silent peer makes the blocking read fail after 10
                    // seconds. readFrame turns that into null, which leads to the "No
                    // handshake_ack" failure below.
                    val ackJson = readFrame(input)
                    if (ackJson == null) {
                        Log.w(TAG, "No handshake_ack from $host:$port")
                        socket.close()
                        return@withTimeout ConnectResult.Failure("No handshake_ack")
                    }

                    // A malformed ack throws here, and the catch block closes the socket.
                    val ackMsg = json.decodeFromString<LanSyncMessage>(ackJson)
                    if (ackMsg.type != "handshake_ack") {
                        Log.w(TAG, "Expected handshake_ack, got: ${ackMsg.type}")
                        socket.close()
                        return@withTimeout ConnectResult.Failure(
                            "Expected handshake_ack, got: ${ackMsg.type}"
                        )
                    }

                    // Verify same user hash
                    val peerUserHash = ackMsg.payload?.userHash ?: ""
                    // The peer must echo our userHash. A missing payload or hash falls back to an
                    // empty string and is compared like any other value.
                    if (peerUserHash != userHash) {
                        Log.w(TAG, "User hash mismatch from $host:$port")
                        socket.close()
                        return@withTimeout ConnectResult.Failure("User hash mismatch")
                    }

                    // Missing peer identity fields default to "unknown" rather than failing the
                    // handshake.
                    val peerDeviceId = ackMsg.payload?.deviceId ?: "unknown"
                    val peerDeviceName = ackMsg.payload?.deviceName ?: "unknown"

                    // Switch to longer read timeout for sync
                    socket.soTimeout = 30_000

                    Log.i(TAG, "Handshake OK with $peerDeviceName ($peerDeviceId) at $host:$port")

                    // The socket is left open here. From this point the PeerConnection holds it,
                    // and whoever uses the connection must close it.
                    ConnectResult.Success(
                        PeerConnection(
                            socket = socket,
                            input = input,
                            output = output,
                            remoteDeviceId = peerDeviceId,
                            remoteDeviceName = peerDeviceName,
                            encryptionKey = encryptionKey
                        )
                    )
                }
            } catch (e: Exception) {
                // This catch covers connect errors, timeouts and decode errors. The message falls
                // back to the exception's class name when it has no message.
                socket.close()
                val msg = e.message ?: e.javaClass.simpleName
                Log.w(TAG, "Connect to $host:$port failed: $msg")
                ConnectResult.Failure(msg)
            }
        }

    /**
     * Read a length-prefixed frame from the stream.
     * Returns null if the frame is invalid or connection closed.
     */
    private fun readFrame(input: DataInputStream): String? {
        return try {
            // readInt takes a 4-byte big-endian length. A length of 0, a negative length or one
            // above MAX_MESSAGE_SIZE returns null before any buffer is allocated.
            val length = input.readInt()
            // Frames are limited to 10 MiB
            if (length <= 0 || length > LanSyncServer.MAX_MESSAGE_SIZE) return null
            val data = ByteArray(length)
            input.readFully(data)
            String(data, Charsets.UTF_8)
        } catch (e: Exception) {
            // End of stream and read timeouts also yield null, so the caller cannot tell a closed
            // connection from a slow one.
            null
        }
    }

    /**
     * Result of a client connection attempt.
     */
    sealed class ConnectResult {
        /**
         * A Success result holds the only reference to the open socket.
         */
        data class Success(val connection: PeerConnection) : ConnectResult()
        data class Failure(val error: String) : ConnectResult()
    }

    companion object {
        private const val TAG = "NorvoNix.LanClient"
        /**
         * The connect timeout is an Int because Socket.connect takes int milliseconds. The
         * handshake timeout is a Long for withTimeout and is converted with toInt for soTimeout.
         */
        private const val CONNECT_TIMEOUT_MS = 5_000
        private const val HANDSHAKE_TIMEOUT_MS = 10_000L
    }
}
