/*
 * Runs a TCP server that accepts peer devices on the local network, checks each one with a JSON
 * handshake, and keeps one live PeerConnection per remote device id in a shared concurrent map.
 * Outbound links made by this device join the same map through registerOutboundConnection. Every
 * link gets its own reader coroutine, which decodes length-prefixed frames, answers pings, reads
 * the binary frame that follows image and full-sync envelopes, and hands everything else to the
 * constructor callbacks. Send, broadcast, reader-exit and stop paths all end in removeConnection,
 * which only removes a link while it is still the current one for its device.
 */
package com.norvonix.android.lan

import android.util.Log
import com.norvonix.shared.data.model.LanSyncMessage
import com.norvonix.shared.data.model.LanSyncPayload
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

class LanSyncServer(
    private val scope: CoroutineScope,
    private val userHash: String,
    private val deviceId: String,
    private val deviceName: String,
    private val port: Int = 23816,
    private val onMessageReceived: (LanSyncMessage, String) -> Unit,
    private val onImageDataReceived: ((fingerprint: String, data: ByteArray, remoteDeviceId: String) -> Unit)? = null,
    private val onFullSyncDataReceived: ((message: LanSyncMessage, gzipData: ByteArray, remoteDeviceId: String) -> Unit)? = null,
    private val onConnectionCountChanged: ((Int) -> Unit)? = null,
    private val onConnectionRemoved: ((deviceId: String, deviceName: String) -> Unit)? = null,
    private val encryptionKey: ByteArray? = null
) {
    companion object {
        /**
         * Upper bound in bytes for a text frame's declared length, 10 × 1024 × 1024 = 10,485,760;
         * readEncryptedFrame also uses it as its default cap.
         */
        internal const val MAX_MESSAGE_SIZE = 10 * 1024 * 1024 // 10MB JSON limit
        private const val TAG = "NorvoNix.LanServer"

        /**
         * Reads one AES-GCM frame laid out as [int length][12-byte IV][ciphertext with 16-byte
         * tag] and returns the UTF-8 plaintext. It returns null on a bad length, a short stream, a
         * read timeout or a failed tag check, because every exception is caught. Example: a
         * declared length of 128 yields a 12-byte IV and 116 bytes for doFinal, which checks the
         * tag and returns 100 bytes of plaintext.
         */
        fun readEncryptedFrame(input: DataInputStream, key: ByteArray, maxSize: Int = MAX_MESSAGE_SIZE): String? {
            return try {
                val dataLen = input.readInt()
                // Minimum: 12-byte IV + 16-byte GCM tag = 28 bytes
                if (dataLen < 28 || dataLen > maxSize) {
                    Log.w(TAG, "Invalid encrypted frame length: $dataLen")
                    return null
                }
                val blob = ByteArray(dataLen)
                input.readFully(blob)

                // The split offsets must match writeEncryptedFrame, which writes the IV before the
                // ciphertext.
                val iv = blob.copyOfRange(0, 12)
                val ciphertext = blob.copyOfRange(12, blob.size)

                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                val keySpec = SecretKeySpec(key, "AES")
                // 128 is the GCM tag length in bits, so doFinal removes and checks the last 16
                // bytes of the ciphertext.
                cipher.init(Cipher.DECRYPT_MODE, keySpec, GCMParameterSpec(128, iv))
                val plaintext = cipher.doFinal(ciphertext)

                String(plaintext, Charsets.UTF_8)
            } catch (_: Exception) {
                null
            }
        }

        /**
         * Each frame gets a fresh random 12-byte IV. The IV is sent in clear ahead of the
         * ciphertext so readEncryptedFrame can rebuild the cipher.
         */
        fun writeEncryptedFrame(output: DataOutputStream, data: String, key: ByteArray) {
            val iv = ByteArray(12)
            SecureRandom().nextBytes(iv)

            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val keySpec = SecretKeySpec(key, "AES")
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, GCMParameterSpec(128, iv))
            val encrypted = cipher.doFinal(data.toByteArray(Charsets.UTF_8))

            // Frame: [4 bytes length][12 bytes IV][N bytes ciphertext]
            output.writeInt(encrypted.size + 12)
            output.write(iv)
            output.write(encrypted)
            output.flush()
        }
        /**
         * The prefix counts UTF-8 bytes, not characters, so "é" is sent with a length of 2.
         * readFrame relies on this when it allocates its buffer.
         */
        fun writeFrame(output: DataOutputStream, data: String) {
            val bytes = data.toByteArray(Charsets.UTF_8)
            output.writeInt(bytes.size)
            output.write(bytes)
            output.flush()
        }

        /**
         * Write a binary frame: [4 bytes length][raw bytes]
         */
        fun writeBinaryFrame(output: DataOutputStream, data: ByteArray) {
            output.writeInt(data.size)
            output.write(data)
            output.flush()
        }
    }

    private val json = Json {
        // Lets messages that carry fields this LanSyncMessage model lacks still decode instead of
        // failing.
        ignoreUnknownKeys = true
    }

    /**
     * Starts as the requested port and is overwritten in start() with the socket's real local
     * port. The two differ when the fallback to ServerSocket(0) was taken.
     */
    var actualPort: Int = port
        private set

    /**
     * Keyed by remote device id, so at most one link per device is kept. Accept, reader, sender
     * and broadcast coroutines all touch this map from IO threads at the same time.
     */
    private val connections = ConcurrentHashMap<String, PeerConnection>()
    private var serverSocket: ServerSocket? = null
    private var acceptJob: Job? = null

    /**
     * Plain counterpart of readEncryptedFrame. A zero, negative or over-limit length, or any
     * exception including a read timeout, gives null, which callers treat as end of stream.
     */
    private fun readFrame(input: DataInputStream): String? {
        return try {
            val len = input.readInt()
            if (len <= 0 || len > MAX_MESSAGE_SIZE) {
                Log.w(TAG, "Invalid frame length: $len")
                return null
            }
            val buf = ByteArray(len)
            input.readFully(buf)
            String(buf, Charsets.UTF_8)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Read a binary frame: [4 bytes length][raw bytes].
     * Uses a larger max size than JSON frames (50MB for images, 100MB for gzip sync).
     */
    private fun readBinaryFrame(input: DataInputStream, maxSize: Int = MAX_MESSAGE_SIZE): ByteArray? {
        return try {
            val len = input.readInt()
            if (len <= 0 || len > maxSize) {
                Log.w(TAG, "Invalid binary frame length: $len")
                return null
            }
            val buf = ByteArray(len)
            input.readFully(buf)
            buf
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Get list of currently connected device IDs.
     */
    fun getConnectedDeviceIds(): Set<String> = connections.keys.toSet()

    /**
     * Get list of connected peers with their names.
     */
    fun getConnectedPeers(): List<Pair<String, String>> =
        connections.values.map { it.remoteDeviceId to it.remoteDeviceName }

    /**
     * Get a snapshot of connection last activity times.
     */
    fun getConnectionActivityTimes(): Map<String, Long> =
        connections.mapValues { it.value.lastActivityTime }

    /**
     * Check if a specific device is currently connected.
     */
    fun isConnected(deviceId: String): Boolean = connections.containsKey(deviceId)

    /**
     * Register an outbound connection (initiated by this device to a peer's server).
     * The connection will be added to the connections map and read messages from it.
     */
    fun registerOutboundConnection(remoteDeviceId: String, connection: PeerConnection) {
        // put returns the link it replaced, and that link is closed here. Its reader then ends,
        // and its removeConnection call finds the new link in the map and leaves it in place.
        connections.put(remoteDeviceId, connection)?.close()
        Log.i(TAG, "Registered outbound connection: $remoteDeviceId, total=${connections.size}")
        onConnectionCountChanged?.invoke(connections.size)
        startReading(connection)
    }

    /**
     * Send a message to a specific peer.
     */
    fun sendTo(deviceId: String, message: LanSyncMessage) {
        val conn = connections[deviceId] ?: return
        val jsonStr = json.encodeToString(LanSyncMessage.serializer(), message)
        // CoroutineStart.UNDISPATCHED starts running the body in the caller's thread before sendTo
        // returns. That is how successive calls begin their sends in call order. A failed send
        // drops only this particular conn.
        scope.launch(Dispatchers.IO, CoroutineStart.UNDISPATCHED) { // sent in call order
            try {
                conn.send(jsonStr)
            } catch (e: Exception) {
                Log.w(TAG, "Send to $deviceId failed: ${e.message}")
                removeConnection(deviceId, conn)
            }
        }
    }

    /**
     * Send a message with binary data to a specific peer.
     */
    fun sendToWithBinary(deviceId: String, message: LanSyncMessage, binaryData: ByteArray) {
        val conn = connections[deviceId] ?: return
        val jsonStr = json.encodeToString(LanSyncMessage.serializer(), message)
        scope.launch(Dispatchers.IO, CoroutineStart.UNDISPATCHED) { // sent in call order
            try {
                conn.sendWithBinary(jsonStr, binaryData)
            } catch (e: Exception) {
                Log.w(TAG, "SendToWithBinary to $deviceId failed: ${e.message}")
                removeConnection(deviceId, conn)
            }
        }
    }

    /**
     * Close a specific connection by device ID.
     */
    fun closeConnection(deviceId: String) {
        // Without an explicit conn, removeConnection's default reads whatever link is mapped to
        // deviceId at the time of the call.
        removeConnection(deviceId)
    }

    fun start() {
        // A non-null serverSocket marks a running server, so a second start() does nothing until
        // stop() clears it.
        if (serverSocket != null) {
            Log.w(TAG, "Server already running")
            return
        }
        // Bound before start() returns, so actualPort is the real port when NSD advertises it
        serverSocket = try {
            ServerSocket(port)
        } catch (e: Exception) {
            // Port unavailable — try random port as fallback
            Log.w(TAG, "Port $port unavailable, using random port")
            // Port 0 lets the OS choose a free port. That port is read back into actualPort on the
            // next step.
            ServerSocket(0)
        }
        actualPort = serverSocket!!.localPort
        acceptJob = scope.launch(Dispatchers.IO) {
            try {
                Log.i(TAG, "Server started on port $actualPort")

                // accept() blocks here. stop() cancels the job and then closes the socket, so
                // accept throws while isActive is false and the loop exits without logging an
                // error.
                while (isActive) {
                    try {
                        // Each accepted socket is handed off at once, so a slow handshake never
                        // holds up the next accept.
                        val clientSocket = serverSocket?.accept() ?: break
                        Log.i(TAG, "Incoming connection from ${clientSocket.getInetAddress().getHostAddress()}")
                        handleIncomingConnection(clientSocket)
                    } catch (e: Exception) {
                        if (isActive) {
                            Log.w(TAG, "Accept error: ${e.message}")
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Server failed: ${e.message}")
            }
        }
    }

    private fun handleIncomingConnection(socket: Socket) {
        scope.launch(Dispatchers.IO) {
            try {
                // The 10-second timeout only limits how long the handshake may take. Once the peer
                // is authenticated it is raised to 30 seconds.
                socket.setSoTimeout(10_000)
                val input = DataInputStream(socket.getInputStream())
                val output = DataOutputStream(socket.getOutputStream())

                // Wait for handshake
                val handshakeData = readFrame(input)
                if (handshakeData == null) {
                    Log.w(TAG, "No handshake received, closing")
                    socket.close()
                    return@launch
                }

                // A malformed handshake throws here and lands in the outer catch, which closes the
                // socket.
                val handshake = json.decodeFromString(LanSyncMessage.serializer(), handshakeData)
                if (handshake.type != "handshake") {
                    Log.w(TAG, "Expected handshake, got: ${handshake.type}")
                    socket.close()
                    return@launch
                }

                // Verify user hash
                val remoteUserHash = handshake.payload?.userHash ?: ""
                // Peers whose handshake payload does not carry this server's userHash are dropped
                // before any ack is sent.
                if (remoteUserHash != userHash) {
                    Log.w(TAG, "User hash mismatch")
                    socket.close()
                    return@launch
                }

                // Missing ids and names both fall back to "unknown", so such peers share a single
                // map slot.
                val remoteDeviceId = handshake.payload?.deviceId ?: "unknown"
                val remoteDeviceName = handshake.payload?.deviceName ?: "unknown"
                Log.i(TAG, "Handshake from: $remoteDeviceName ($remoteDeviceId)")

                // Send handshake ack
                val ack = LanSyncMessage(
                    type = "handshake_ack",
                    payload = LanSyncPayload(
                        userHash = userHash,
                        deviceId = deviceId,
                        deviceName = deviceName,
                        protocolVersion = 1
                    )
                )
                writeFrame(output, json.encodeToString(LanSyncMessage.serializer(), ack))

                // Set read timeout to 30s
                socket.setSoTimeout(30_000)

                // The same input and output streams used for the handshake are passed on, so no
                // buffered bytes are lost between the handshake and the reader.
                val connection = PeerConnection(socket, input, output, remoteDeviceId, remoteDeviceName, encryptionKey)

                // Close existing connection for same device
                connections[remoteDeviceId]?.close()
                connections[remoteDeviceId] = connection
                Log.i(TAG, "Peer authenticated: $remoteDeviceName ($remoteDeviceId), total=${connections.size}")
                onConnectionCountChanged?.invoke(connections.size)

                // Start reading messages
                startReading(connection)
            } catch (e: Exception) {
                Log.w(TAG, "Incoming connection error: ${e.message}")
                try {
                    socket.close()
                } catch (_: Exception) {}
            }
        }
    }

    /**
     * Start reading messages from a peer connection.
     * Messages of type image_transfer, full_sync_image and full_sync_response
     * are followed by a binary frame, which is read here.
     */
    private fun startReading(conn: PeerConnection) {
        // Runs until the scope is cancelled, the link closes, or a read returns null. The finally
        // block always removes this exact conn from the map. Because read timeouts become null, a
        // peer that sends nothing for 30 seconds is disconnected, which is why ping/pong traffic
        // matters.
        scope.launch(Dispatchers.IO) {
            try {
                while (isActive && !conn.isClosed) {
                    val raw = try {
                        if (encryptionKey != null) {
                            readEncryptedFrame(conn.input, encryptionKey) ?: break
                        } else {
                            readFrame(conn.input) ?: break
                        }
                    } catch (e: SocketTimeoutException) {
                        Log.w(TAG, "Read timeout from ${conn.remoteDeviceId}, closing connection")
                        break
                    }

                    // A frame that fails to decode has already been read in full, so skipping it
                    // with continue keeps the stream aligned on the next length prefix.
                    val message = try {
                        json.decodeFromString(LanSyncMessage.serializer(), raw)
                    } catch (e: Exception) {
                        Log.w(TAG, "Invalid message from ${conn.remoteDeviceId}: ${e.message}")
                        continue
                    }

                    conn.updateActivity()

                    when (message.type) {
                        // === Image data transfer: binary frame follows JSON envelope ===
                        "image_transfer" -> {
                            val fp = message.payload?.fingerprint ?: ""
                            val dataSize = message.payload?.imageDataSize ?: 0L
                            if (fp.isEmpty() || dataSize <= 0) {
                                Log.w(TAG, "image_transfer: missing fingerprint or dataSize")
                                continue
                            }
                            // Cap of 50 × 1024 × 1024 = 52,428,800 bytes. A failed binary read
                            // ends the connection, because the stream position can no longer be
                            // trusted.
                            val imageData = readBinaryFrame(conn.input, 50 * 1024 * 1024)
                            if (imageData != null) {
                                // The size is logged in whole KB using integer division, so
                                // 1,500,000 bytes shows as 1464KB.
                                Log.i(TAG, "image_transfer received: fp=${fp.take(12)}, size=${imageData.size / 1024}KB")
                                onImageDataReceived?.invoke(fp, imageData, conn.remoteDeviceId)
                            } else {
                                Log.w(TAG, "image_transfer: failed to read binary frame")
                                break
                            }
                        }
                        // === Full sync image transfer ===
                        "full_sync_image" -> {
                            val fp = message.payload?.fingerprint ?: ""
                            val imageType = message.payload?.imageType ?: "unknown"
                            val dataSize = message.payload?.imageDataSize ?: 0L
                            if (fp.isEmpty() || dataSize <= 0) {
                                Log.w(TAG, "full_sync_image: missing fingerprint or dataSize")
                                continue
                            }
                            val imageData = readBinaryFrame(conn.input, 50 * 1024 * 1024)
                            if (imageData != null) {
                                Log.i(TAG, "full_sync_image received: fp=${fp.take(12)}, type=$imageType, size=${imageData.size / 1024}KB")
                                // Reuses the image callback with a composite key. Image type T and
                                // fingerprint F arrive as "fullsync:T:F", which the receiver can
                                // tell apart from a plain fingerprint.
                                onImageDataReceived?.invoke("fullsync:$imageType:$fp", imageData, conn.remoteDeviceId)
                            } else {
                                Log.w(TAG, "full_sync_image: failed to read binary frame")
                                break
                            }
                        }
                        // === Full sync gzip response: binary gzip frame follows ===
                        "full_sync_response" -> {
                            // This path reuses imageDataSize only as a presence check. The gzip
                            // frame's real length comes from its own prefix.
                            val dataSize = message.payload?.imageDataSize ?: 0L
                            if (dataSize <= 0) {
                                Log.w(TAG, "full_sync_response: missing data size")
                                continue
                            }
                            // Full-sync payloads may be up to 100 × 1024 × 1024 = 104,857,600
                            // bytes, twice the image cap.
                            val gzipData = readBinaryFrame(conn.input, 100 * 1024 * 1024)
                            if (gzipData != null) {
                                Log.i(TAG, "full_sync_response received: gzip=${gzipData.size / 1024}KB, totalItems=${message.payload?.totalItems}")
                                onFullSyncDataReceived?.invoke(message, gzipData, conn.remoteDeviceId)
                            } else {
                                Log.w(TAG, "full_sync_response: failed to read gzip binary frame")
                                break
                            }
                        }
                        // === Standard messages ===
                        "ping" -> {
                            try {
                                // The pong is written from this reader coroutine. A failed write
                                // is ignored here, and any broken stream shows up on the next
                                // read.
                                conn.send(json.encodeToString(LanSyncMessage.serializer(), LanSyncMessage(type = "pong")))
                            } catch (_: Exception) {}
                        }
                        "pong" -> {
                            // Heartbeat ack, no action needed
                        }
                        else -> {
                            // Every message type not handled above, including unknown ones, goes
                            // to onMessageReceived along with the sender's device id.
                            onMessageReceived(message, conn.remoteDeviceId)
                        }
                    }
                }
            } catch (e: Exception) {
                // Errors from a link that was closed on purpose by stop, replacement or removal
                // are not logged.
                if (!conn.isClosed) {
                    Log.w(TAG, "Read error from ${conn.remoteDeviceId}: ${e.message}")
                }
            } finally {
                // Passing conn explicitly means that a reader ending on a replaced link does not
                // remove the newer link for the same device.
                removeConnection(conn.remoteDeviceId, conn)
            }
        }
    }

    /**
     * Broadcast a message to all connected peers.
     */
    fun broadcast(message: LanSyncMessage) {
        // The message is encoded once and shared by all peers. Each peer's send runs in its own IO
        // coroutine, so one slow or failed peer does not delay the others.
        val jsonStr = json.encodeToString(LanSyncMessage.serializer(), message)
        for (conn in connections.values) {
            scope.launch(Dispatchers.IO) {
                try {
                    conn.send(jsonStr)
                } catch (e: Exception) {
                    Log.w(TAG, "Broadcast to ${conn.remoteDeviceId} failed: ${e.message}")
                    removeConnection(conn.remoteDeviceId, conn)
                }
            }
        }
    }

    /**
     * Broadcast with binary data to all connected peers.
     */
    fun broadcastWithBinary(message: LanSyncMessage, binaryData: ByteArray) {
        val jsonStr = json.encodeToString(LanSyncMessage.serializer(), message)
        // The same byte array is handed to every peer's sendWithBinary.
        for (conn in connections.values) {
            scope.launch(Dispatchers.IO) {
                try {
                    conn.sendWithBinary(jsonStr, binaryData)
                } catch (e: Exception) {
                    Log.w(TAG, "BroadcastBinary to ${conn.remoteDeviceId} failed: ${e.message}")
                    removeConnection(conn.remoteDeviceId, conn)
                }
            }
        }
    }

    /** Removes [conn] only while it is still the device's link; a newer link for the device stays. */
    private fun removeConnection(remoteDeviceId: String, conn: PeerConnection? = connections[remoteDeviceId]) {
        // ConcurrentHashMap.remove(key, value) removes the entry only if it still maps to this
        // conn. removed is null when a newer link has taken the slot or when there was no link.
        val removed = conn?.takeIf { connections.remove(remoteDeviceId, it) }
        // The given link is closed even when a newer link kept the map entry, so stale sockets do
        // not stay open.
        conn?.close()
        Log.i(TAG, "Connection removed: $remoteDeviceId, remaining=${connections.size}")
        // The count callback fires on every call, even when nothing was removed.
        // onConnectionRemoved fires only when this call actually removed the entry.
        onConnectionCountChanged?.invoke(connections.size)
        if (removed != null) {
            onConnectionRemoved?.invoke(remoteDeviceId, removed.remoteDeviceName)
        }
    }

    fun stop() {
        Log.i(TAG, "Stopping server")
        // The accept job is cancelled before the socket is closed, so the accept loop sees
        // isActive as false when accept throws.
        acceptJob?.cancel()
        acceptJob = null
        try {
            serverSocket?.close()
        } catch (_: Exception) {}
        serverSocket = null
        // Closing each link makes its reader exit. Those readers then call removeConnection
        // against an empty map, so they only close their link and report a count of zero.
        for (conn in connections.values) {
            conn.close()
        }
        connections.clear()
    }
}
