/*
 * Runs peer-to-peer clipboard sync over a local Wi-Fi or hotspot network. startInternal builds a
 * LanSyncServer, a LanSyncClient for outbound connections and a LanDiscoveryService, and the
 * discovery callbacks feed the knownPeers and pendingPeers maps. Two loops on the shared scope
 * keep links alive: the heartbeat pings peers and closes idle connections, and the reconnect loop
 * retries pending peers while nothing is connected. Incoming messages go either to the
 * onSyncEventReceived callback or to the full-sync path, where one side sends a gzip JSON item
 * list, then image blobs, then a completion message, and the other side writes items, caches
 * images and applies them on completion. State flows publish progress, peer counts and
 * diagnostics, and a network callback starts sync again when Wi-Fi or a hotspot comes up.
 */
package com.norvonix.android.lan

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log

import com.norvonix.android.NorvoNixApplication
import com.norvonix.android.service.ImageUtils
import com.norvonix.android.service.OriginalImageStorage
import com.norvonix.android.service.ThumbnailStorage
import com.norvonix.shared.data.local.LocalClipboardRepository
import com.norvonix.shared.data.model.FullSyncItem
import com.norvonix.shared.data.model.LanSyncMessage
import com.norvonix.shared.data.model.LanSyncPayload

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStreamReader
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Owns the server, client and discovery objects for one pairing group. Every coroutine it launches
 * runs in scope, and onSyncEventReceived gets each sync_event message together with the sender's
 * device id.
 */
class LanSyncManager(
    private val context: Context,
    private val scope: CoroutineScope,
    private val onSyncEventReceived: (LanSyncMessage, String) -> Unit
) {
    /**
     * Null whenever sync is stopped, and every use here goes through a safe call, so calls made
     * while stopped do nothing. Internal visibility lets other code in the module read it.
     */
    internal var server: LanSyncServer? = null
    /**
     * Set in startInternal and cleared in stopInternal; connectToPeer returns early while it is
     * null.
     */
    private var client: LanSyncClient? = null
    private var discovery: LanDiscoveryService? = null
    /**
     * requestFullSync sets this with compareAndSet, so a second request is refused while one runs;
     * the finally block of handleFullSyncComplete clears it. While it is set, the heartbeat still
     * pings but closes no connections.
     */
    internal val fullSyncInProgress = AtomicBoolean(false)
    /**
     * Read only when startInternal builds the server and client, so a key given to
     * setEncryptionKey reaches the network objects at the next start, not on the running session.
     */
    private var encryptionKey: ByteArray? = null

    /**
     * ignoreUnknownKeys lets received full-sync items decode even when they carry extra fields.
     * Encoding in handleFullSyncRequest uses the default Json instance instead.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Null until the first full sync. Status moves from requesting to syncing, then saving_images,
     * then completed, or to error when decompressing or parsing fails.
     */
    internal val _fullSyncProgressFlow = MutableStateFlow<FullSyncProgress?>(null)
    val fullSyncProgressFlow: StateFlow<FullSyncProgress?> = _fullSyncProgressFlow.asStateFlow()

    /**
     * Set only by onConnectedPeerCountChanged and reset to 0 by stopInternal.
     */
    private val _connectedPeerCountFlow = MutableStateFlow(0)
    val connectedPeerCountFlow: StateFlow<Int> = _connectedPeerCountFlow.asStateFlow()

    /**
     * Pairs taken from server.getConnectedPeers() each time the connection count changes.
     */
    private val _connectedPeersFlow = MutableStateFlow<List<Pair<String, String>>>(emptyList())
    val connectedPeersFlow: StateFlow<List<Pair<String, String>>> = _connectedPeersFlow.asStateFlow()

    /**
     * Rebuilt by updateDiagnostic and null while sync is stopped.
     */
    private val _diagnosticFlow = MutableStateFlow<LanSyncDiagnostic?>(null)
    val diagnosticFlow: StateFlow<LanSyncDiagnostic?> = _diagnosticFlow.asStateFlow()

    /**
     * These values feed updateDiagnostic. They are volatile because discovery callbacks and IO
     * coroutines write them while other threads read them.
     */
    @Volatile
    private var searchStartTime: Long = 0
    @Volatile
    private var lastPeerFoundAt: Long? = null
    @Volatile
    private var lastConnectAttempt: String? = null
    @Volatile
    private var lastConnectError: String? = null
    @Volatile
    private var discoveryErrorCode: Int? = null
    /**
     * Connection attempts per NSD service name. Incremented on every attempt, removed on success,
     * and cleared on each start and stop.
     */
    private val peerRetryCount = ConcurrentHashMap<String, Int>()

    /**
     * Group hash of the current session; startInternal refuses to run while this or deviceId is
     * empty.
     */
    private var userHash: String = ""
    internal var deviceId: String = ""
    private var deviceName: String = ""
    /**
     * Keeps the last hash passed to start() even when start() declines for lack of a local
     * network, so tryAutoStart and checkHotspotAfterWifiLost can copy it into userHash later.
     * stop() clears it, which turns auto-start off.
     */
    private var cachedPairHash: String = ""

    private var reconnectJob: Job? = null
    /**
     * Both maps are keyed by NSD service name. knownPeers holds every peer found in this session
     * and is the source for re-adding after a disconnect; pendingPeers holds peers still waiting
     * for a connection attempt.
     */
    private val pendingPeers = ConcurrentHashMap<String, PeerInfo>()
    private val knownPeers = ConcurrentHashMap<String, PeerInfo>()

    /** 跨设备图片队列：fingerprint → 图片原始数据 */
    private val lanImageCache = ConcurrentHashMap<String, ByteArray>()

    /**
     * running is volatile because the heartbeat and reconnect loops read it from other threads.
     */
    val isRunning: Boolean get() = running
    @Volatile
    private var running = false
    /**
     * Non-null means the callback is registered. stopInternal leaves it in place, so a later
     * network change can restart sync; only stop() removes it.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /** 全量同步：待处理图片的 fingerprint 与收到的图片暂存（等待 complete 统一处理） */
    private val pendingImageFingerprints = ConcurrentHashMap.newKeySet<String>()
    /**
     * Keys have the form "<imageType>:<fingerprint>", rebuilt from the "fullsync:" names in
     * onLanImageReceived. processFullSyncImageCache removes each entry once it is written to disk.
     */
    private val fullSyncImageCache = ConcurrentHashMap<String, ByteArray>()
    /**
     * Counts originals only, and supplies imageReceived in the progress flow.
     */
    private val fullSyncImageReceivedCount = AtomicInteger(0)
    /**
     * handleFullSyncComplete joins this job, so images are applied only after the items they
     * belong to are in the database.
     */
    @Volatile
    private var fullSyncGzipJob: Job? = null

    /**
     * 启动同步
     * @param pairHash 群组 ID
     * @param deviceId 本机设备 ID
     */
    fun start(pairHash: String, deviceId: String) {
        // Both values are stored before any early return, so a later network callback can start
        // sync with them even when this call cannot.
        cachedPairHash = pairHash
        this.deviceId = deviceId

        // Registration happens once; repeated calls return at the networkCallback check.
        registerNetworkCallback()

        if (running) {
            // The same group already running means nothing to do. A different hash stops the
            // current session first, so the server, discovery and peer maps are rebuilt for the
            // new group.
            if (userHash == pairHash) {
                Log.w(TAG, "Already running")
                return
            }
            // pairHash 变了，重启同步
            Log.i(TAG, "PairHash changed (${userHash.take(8)} → ${pairHash.take(8)}), restarting LAN sync")
            stopInternal()
        }

        // Off a local network the call ends with running false and userHash unchanged. The
        // auto-start paths later copy cachedPairHash in.
        if (!isOnLocalNetwork()) {
            Log.i(TAG, "Not on WiFi/Hotspot, LAN sync disabled (will auto-start when network available)")
            return
        }

        userHash = pairHash
        deviceName = "${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}"
        startInternal()
    }

    /**
     * 停止同步（完全停止 + 取消监听）
     */
    fun stop() {
        stopInternal()
        unregisterNetworkCallback()
        cachedPairHash = ""
    }

    private fun startInternal() {
        // These guards make calls from the several start paths harmless when sync is already up or
        // the identity is incomplete.
        if (running) return

        if (userHash.isEmpty() || deviceId.isEmpty()) return

        Log.i(TAG, "Starting LAN sync: userHash=${userHash.take(8)}, device=$deviceName")

        // 启动服务器（传入 encryptionKey）
        val srv = LanSyncServer(
            scope = scope,
            userHash = userHash,
            deviceId = deviceId,
            deviceName = deviceName,
            port = 23816,
            encryptionKey = encryptionKey,
            onMessageReceived = LanSyncPairInvoker(this, 0),
            onImageDataReceived = LanSyncTripleInvoker(this, 0),
            onFullSyncDataReceived = LanSyncTripleInvoker(this, 1),
            onConnectionCountChanged = LanSyncSingleInvoker(this, 0),
            onConnectionRemoved = LanSyncPairInvoker(this, 1)
        )
        server = srv
        srv.start()

        // 初始化客户端（传入 encryptionKey）
        client = LanSyncClient(userHash, deviceId, deviceName, encryptionKey)

        // 启动 NSD 发现
        val port = srv.actualPort
        // Diagnostics are reset so search duration, last peer and errors describe only this
        // session.
        searchStartTime = System.currentTimeMillis()
        lastPeerFoundAt = null
        lastConnectAttempt = null
        lastConnectError = null
        discoveryErrorCode = null
        peerRetryCount.clear()
        discovery = LanDiscoveryService(
            context = context,
            userHash = userHash,
            deviceId = deviceId,
            localPort = port,
            onPeerFound = LanSyncSingleInvoker(this, 1),
            onPeerLost = LanSyncSingleInvoker(this, 2),
            onDiscoveryFailed = LanSyncSingleInvoker(this, 3)
        )
        discovery?.start()

        // 先置 running：心跳与重连循环一启动就检查 isRunning
        running = true
        // 启动心跳检测（清理僵尸连接）
        startHeartbeat()

        // 启动重连循环
        startReconnectLoop()

        // updateDiagnostic publishes null while running is false, so this call must follow the
        // assignment above.
        updateDiagnostic()
        Log.i(TAG, "LAN sync started on port $port")
    }

    private var heartbeatJob: Job? = null

    /**
     * 启动心跳检测：定期发送 ping 消息，清理无响应的僵尸连接
     * 全量同步期间跳过心跳超时检查，但仍发送 ping
     */
    private fun startHeartbeat() {
        // Every 10 s this broadcasts a ping, then closes each connection whose last activity is
        // more than 25 s old. For example, a peer last heard at t=0 survives the check at t=20 s
        // and is closed at the check at t=30 s.
        heartbeatJob = scope.launch {
            while (isActive && isRunning) {
                delay(HEARTBEAT_INTERVAL_MS)
                // Rechecked after the sleep, so a stop during the delay sends no ping.
                if (!isRunning) break

                server?.broadcast(LanSyncMessage("ping"))

                // 全量同步期间跳过超时检查
                if (!fullSyncInProgress.get()) {
                    val now = System.currentTimeMillis()
                    server?.getConnectionActivityTimes()?.forEach { (deviceId, lastActive) ->
                        val elapsed = now - lastActive
                        if (elapsed > HEARTBEAT_TIMEOUT_MS) {
                            Log.w(TAG, "Heartbeat timeout: $deviceId, no activity for ${elapsed / 1000}s, closing")
                            server?.closeConnection(deviceId)
                        }
                    }
                }
            }
        }
    }

    /**
     * 启动重连循环：每 5 秒对 pending 的 peer 尝试重连；
     * 没有任何连接时把 known peers 重新加入 pending。
     */
    private fun startReconnectLoop() {
        reconnectJob = scope.launch {
            while (isActive && isRunning) {
                delay(RECONNECT_INTERVAL_MS)

                // A server missing after a stop counts as zero connections.
                val currentConnections = server?.getConnectedDeviceIds()?.size ?: 0

                // 如果没有任何连接，把所有 known peers 重新加入 pending
                if (currentConnections == 0 && pendingPeers.isEmpty() && knownPeers.isNotEmpty()) {
                    knownPeers.forEach { (name, peer) -> pendingPeers[name] = peer }
                    Log.i(TAG, "No connections, re-added ${knownPeers.size} known peer(s) for reconnect")
                }

                // Iterates a snapshot because connectToPeer writes pendingPeers during the loop.
                // Attempts run one after another in this coroutine, each waiting for its handshake
                // to finish.
                val peersToTry = pendingPeers.values.toList()
                for (peer in peersToTry) {
                    if (!isRunning) break
                    // Only one connection is sought. Once any peer is connected, the remaining
                    // pending peers are dropped instead of tried: with A and B pending, success on
                    // A removes B on the next pass.
                    val count = server?.getConnectedDeviceIds()?.size ?: 0
                    if (count > 0) {
                        pendingPeers.remove(peer.serviceName)
                        continue
                    }
                    connectToPeer(peer)
                }

                updateDiagnostic()
            }
        }
    }

    /**
     * 停止同步（内部，不取消监听）
     */
    internal fun stopInternal() {
        // Returns at once when sync is already stopped.
        if (!running) return

        Log.i(TAG, "Stopping LAN sync")
        // running goes false first, so the loops and callbacks that check it stop before their
        // objects are torn down. Nulling server and client makes later connectToPeer calls return
        // at their null checks.
        running = false

        heartbeatJob?.cancel()
        heartbeatJob = null
        reconnectJob?.cancel()
        reconnectJob = null
        discovery?.stop()
        discovery = null
        server?.stop()
        server = null
        client = null
        // Peer maps are emptied, so after a restart every peer must be rediscovered before it can
        // be reached.
        pendingPeers.clear()
        knownPeers.clear()
        peerRetryCount.clear()
        _connectedPeerCountFlow.value = 0
        _diagnosticFlow.value = null
    }

    /**
     * 同步一条事件到局域网
     */
    fun broadcastSyncEvent(
        eventType: String,
        fingerprint: String,
        renderType: String?,
        payloadJson: String
    ) {
        // Dropped when sync is not running; the event is not queued for later.
        if (!running) return

        val message = LanSyncMessage(
            type = "sync_event",
            payload = LanSyncPayload(
                fromDeviceId = deviceId,
                eventType = eventType,
                fingerprint = fingerprint,
                renderType = renderType,
                payload = payloadJson
            )
        )

        broadcast(message)
    }

    /**
     * 广播图片数据到所有已连接设备
     */
    fun broadcastImageTransfer(fingerprint: String, pngData: ByteArray) {
        if (!running) return

        // The header carries only the byte size; the image bytes go out as the binary part sent
        // with it.
        val message = LanSyncMessage(
            type = "image_transfer",
            payload = LanSyncPayload(
                fromDeviceId = deviceId,
                fingerprint = fingerprint,
                imageDataSize = pngData.size.toLong()
            )
        )
        server?.broadcastWithBinary(message, pngData)
    }

    // ========== 内部消息处理 ==========

    fun onIncomingMessage(message: LanSyncMessage, fromDeviceId: String) {
        handleMessage(message, fromDeviceId)
    }

    /**
     * 接收图片数据
     */
    fun onLanImageReceived(fingerprint: String, data: ByteArray, fromDeviceId: String) {
        // A "fullsync:" name is split once after its type, so "fullsync:original:ab12" becomes key
        // "original:ab12", and a fingerprint containing colons stays whole. A name with no second
        // colon is dropped. Any other name is stored as a real-time image under the name itself.
        if (fingerprint.startsWith("fullsync:")) {
            // 全量同步图片：缓存到 fullSyncImageCache，等待 complete 后统一处理
            val parts = fingerprint.removePrefix("fullsync:").split(":", limit = 2)
            if (parts.size == 2) {
                val key = "${parts[0]}:${parts[1]}"
                fullSyncImageCache[key] = data
                // 更新进度：按原图计数
                if (parts[0] == "original") {
                    // Progress counts originals only. When nothing is expected yet the total falls
                    // back to the received count, so 3 received with 0 expected shows 3 of 3. If
                    // no progress value exists, current is null and the flow stays null.
                    val received = fullSyncImageReceivedCount.incrementAndGet()
                    val expected = pendingImageFingerprints.size
                    val current = _fullSyncProgressFlow.value
                    _fullSyncProgressFlow.value = current?.copy(
                        status = "syncing",
                        imageReceived = received,
                        imageTotalExpected = if (expected > 0) expected else received
                    )
                }
                Log.i(TAG, "Full sync image cached: key=$key, size=${data.size / 1024}KB from $fromDeviceId")
            }
        } else {
            // 实时同步图片：暂存
            Log.i(TAG, "LAN image cached: fp=${fingerprint.take(12)}, size=${data.size / 1024}KB from $fromDeviceId")
            // Held until removeLanImage takes it out; nothing in this class evicts entries.
            lanImageCache[fingerprint] = data
        }
    }

    /**
     * 接收全量同步 gzip 数据：在协程中解压、解析并写入 DB
     */
    fun onFullSyncGzipReceived(message: LanSyncMessage, gzipData: ByteArray, fromDeviceId: String) {
        Log.i(TAG, "Full sync gzip data from $fromDeviceId: ${gzipData.size / 1024}KB")
        // The job is kept so that handleFullSyncComplete can join it. A second arrival replaces
        // the reference, and only the latest job is joined.
        fullSyncGzipJob = scope.launch(Dispatchers.IO) {
            handleFullSyncMessage(message, gzipData, fromDeviceId)
        }
    }

    /**
     * Both flows and the diagnostic are refreshed from the server each time it reports a new
     * count.
     */
    fun onConnectedPeerCountChanged(count: Int) {
        _connectedPeerCountFlow.value = count
        _connectedPeersFlow.value = server?.getConnectedPeers() ?: emptyList()
        updateDiagnostic()
    }

    /**
     * Only the device id is passed on; the name is used only in this signature.
     */
    fun onPeerDisconnectedEvent(remoteDeviceId: String, remoteDeviceName: String) {
        onPeerDisconnected(remoteDeviceId)
    }

    private fun handleMessage(message: LanSyncMessage, fromDeviceId: String) {
        // Any type other than these three is only logged at debug level.
        when (message.type) {
            "sync_event" -> {
                Log.i(TAG, "LAN event from $fromDeviceId: type=${message.payload?.eventType}, fp=${message.payload?.fingerprint?.take(12)}")
                onSyncEventReceived(message, fromDeviceId)
            }
            "full_sync_request" -> {
                Log.i(TAG, "Full sync request from $fromDeviceId: days=${message.payload?.sinceDays}")
                // Serving a request reads the database and image files, so it runs on the IO
                // dispatcher. A request with no payload is ignored.
                scope.launch(Dispatchers.IO) {
                    handleFullSyncRequest(message.payload ?: return@launch, fromDeviceId)
                }
            }
            "full_sync_complete" -> {
                Log.i(TAG, "Full sync complete from $fromDeviceId: synced=${message.payload?.totalSynced}")
                // A complete message with no payload is dropped before handleFullSyncComplete
                // runs.
                handleFullSyncComplete(message.payload ?: return, fromDeviceId)
            }
            else -> {
                Log.d(TAG, "Unhandled message type: ${message.type} from $fromDeviceId")
            }
        }
    }

    /**
     * 处理全量同步 gzip 数据：解压、解析，逐条写入 DB，并记录需要等待图片的条目
     */
    internal suspend fun handleFullSyncGzipData(message: LanSyncMessage, gzipData: ByteArray, fromDeviceId: String) {
        // Returns without touching progress when the repository is absent. One now value stamps
        // every soft delete, generated id and raw-data row in this batch.
        val repo = NorvoNixApplication.localClipboardRepository ?: return
        val now = System.currentTimeMillis()
        val expectedItems = message.payload?.totalItems ?: 0
        _fullSyncProgressFlow.value = FullSyncProgress(status = "syncing", totalItems = expectedItems)

        val jsonText = try {
            // The whole payload is inflated into a single string before parsing, and any stream or
            // decoding error becomes an error progress state.
            BufferedReader(InputStreamReader(GZIPInputStream(ByteArrayInputStream(gzipData)), Charsets.UTF_8)).use { it.readText() }
        } catch (e: Exception) {
            Log.e(TAG, "Full sync gzip decompress failed: ${e.message}")
            _fullSyncProgressFlow.value = FullSyncProgress("error", 0, 0, 0, 0, "解压失败: ${e.message}")
            return
        }
        Log.i(TAG, "Full sync decompressed: gzip=${gzipData.size / 1024}KB → json=${jsonText.length / 1024}KB")

        val items = try {
            json.decodeFromString(ListSerializer(FullSyncItem.serializer()), jsonText)
        } catch (e: Exception) {
            Log.e(TAG, "Full sync JSON parse failed: ${e.message}")
            _fullSyncProgressFlow.value = FullSyncProgress("error", 0, 0, 0, 0, "解析失败: ${e.message}")
            return
        }
        Log.i(TAG, "Full sync parsed: ${items.size} items")

        var processed = 0
        var inserted = 0
        for (item in items) {
            processed++
            if (item.deleted) {
                repo.softDelete(item.fingerprint, now)
                continue
            }
            // Text falls back from fullText to searchText, then to an empty string.
            val fullText = item.fullText ?: item.searchText ?: ""
            // 图片条目先写占位 render_data，图片到达后再更新
            val renderData = if (item.renderType == "image-preview" && item.hasImage) {
                "{\"pending_sync\":true}"
            } else {
                ImageUtils.buildTextRenderDataV2(fullText)
            }
            // Row ids combine now with the first 8 characters of the fingerprint, so fingerprint
            // "abcdef1234" gives "sync-<now>-abcdef12". The stored text is capped at 5000
            // characters, while the complete text goes to raw data, and only for rows that were
            // newly inserted.
            val isNew = repo.insert(
                "sync-$now-${item.fingerprint.take(8)}",
                item.fingerprint,
                item.renderType,
                renderData,
                fullText.take(5000),
                item.sourceApp ?: "Synced",
                item.contentLength,
                item.favorite,
                item.createdAt,
                item.updatedAt
            )
            if (isNew) {
                inserted++
                val rawText = item.fullText
                if (!rawText.isNullOrEmpty()) {
                    repo.findByFingerprint(item.fingerprint)?.let { repo.insertRawData(it.id, rawText, now) }
                }
            }
            // Every item with an image is queued whether or not its row was new, so an existing
            // row's render data is still rewritten once its images arrive.
            if (item.hasImage) {
                pendingImageFingerprints.add(item.fingerprint)
            }
            // Progress is published every 50 items; a list of 120 gives updates at 50 and 100,
            // followed by the final update below.
            if (processed % 50 == 0) {
                _fullSyncProgressFlow.value = FullSyncProgress("syncing", processed, items.size, items.size)
                Log.i(TAG, "Full sync DB progress: $processed/${items.size}, inserted=$inserted")
            }
        }

        val pendingImages = pendingImageFingerprints.size
        _fullSyncProgressFlow.value = FullSyncProgress("syncing", items.size, items.size, items.size, imageTotalExpected = pendingImages)
        Log.i(TAG, "Full sync DB done: total=${items.size}, inserted=$inserted, pendingImages=$pendingImages")
    }

    /**
     * 全量同步完成：处理所有图片 → 更新 render_data → 发出新数据信号
     */
    private fun handleFullSyncComplete(payload: LanSyncPayload, fromDeviceId: String) {
        val syncedCount = payload.totalSynced
        val skipped = payload.skippedDuplicates
        val imagesExpected = pendingImageFingerprints.size
        Log.i(TAG, "Full sync completed: synced=$syncedCount, skipped=$skipped, pendingImages=$imagesExpected")

        // The image phase runs off the calling thread because it joins the gzip job and writes
        // files.
        scope.launch(Dispatchers.IO) {
            try {
                fullSyncGzipJob?.join() // 先等 gzip 数据写完 DB
                val repo = NorvoNixApplication.localClipboardRepository
                val app = NorvoNixApplication.instance
                // A return here still runs the finally block, so session state is reset even
                // without a repository.
                if (repo == null) return@launch

                // Works on a snapshot list of the fingerprints queued while items were written.
                val imageFingerprints = pendingImageFingerprints.toList()
                val totalImages = imageFingerprints.size

                // 报告保存图片阶段开始
                if (totalImages > 0) {
                    _fullSyncProgressFlow.value = FullSyncProgress(
                        "saving_images",
                        _fullSyncProgressFlow.value?.currentPage ?: 0,
                        0,
                        payload.totalSynced ?: 0,
                        0,
                        null,
                        0,
                        0,
                        0,
                        totalImages
                    )
                }

                var processed = 0
                for (fp in imageFingerprints) {
                    processFullSyncImageCache(fp, app, repo)
                    processed++
                    // 每处理 3 张更新一次进度
                    if (totalImages > 0 && (processed % 3 == 0 || processed == totalImages)) {
                        _fullSyncProgressFlow.value = FullSyncProgress(
                            "saving_images",
                            _fullSyncProgressFlow.value?.currentPage ?: 0,
                            0,
                            payload.totalSynced ?: 0,
                            0,
                            null,
                            0,
                            0,
                            processed,
                            totalImages
                        )
                    }
                }
                Log.i(TAG, "Full sync images processed: $processed/${imageFingerprints.size}")
            } catch (e: Exception) {
                Log.e(TAG, "Full sync image processing failed: ${e.message}")
            } finally {
                // Clears all per-session state and releases fullSyncInProgress before publishing
                // completed and emitting the new-data signal, so a new request can start right
                // after.
                pendingImageFingerprints.clear()
                fullSyncImageCache.clear()
                fullSyncImageReceivedCount.set(0)
                fullSyncInProgress.set(false)
                _fullSyncProgressFlow.value = FullSyncProgress(
                    status = "completed",
                    totalItems = payload.totalSynced ?: 0,
                    skippedDuplicates = payload.skippedDuplicates ?: 0
                )
                NorvoNixApplication.newDataSignal.tryEmit("full_sync_complete")
            }
        }
    }

    /**
     * 处理全量同步接收的单张图片：写入磁盘并更新对应条目的 render_data
     */
    private suspend fun processFullSyncImageCache(
        fingerprint: String,
        app: Context,
        repo: LocalClipboardRepository
    ) {
        val now = System.currentTimeMillis()

        // 1. 保存缓存图片到磁盘
        fullSyncImageCache.remove("thumbnail:$fingerprint")?.let { data ->
            val path = ThumbnailStorage.getPath(app, fingerprint)
            File(path).apply { parentFile?.mkdirs() }.writeBytes(data)
            Log.d(TAG, "Full sync thumbnail saved: ${fingerprint.take(12)} (${data.size / 1024}KB)")
        }
        fullSyncImageCache.remove("original:$fingerprint")?.let { data ->
            val isPng = data.size > 8 && data[0] == 0x89.toByte() && data[1] == 0x50.toByte()
            val format = if (isPng) "png" else "jpeg"
            OriginalImageStorage.save(app, fingerprint, data, format)
            Log.d(TAG, "Full sync original saved: ${fingerprint.take(12)} (${data.size / 1024}KB)")
        }

        // 2. 按 fingerprint 查询条目
        val clipboard = repo.findByFingerprint(fingerprint) ?: return

        val thumbPath = ThumbnailStorage.getPath(app, fingerprint)
        val origPath = OriginalImageStorage.findPath(app, fingerprint)
        val thumbExists = File(thumbPath).exists()
        if (!thumbExists && origPath == null) {
            return // 都不存在，跳过
        }

        // 3. 构建 render_data 并写回 DB
        val effectiveThumbPath = if (thumbExists) thumbPath else origPath ?: ""
        val renderData = ImageUtils.buildImageRenderData(effectiveThumbPath, null, origPath)

        repo.updateRenderData(clipboard.id, renderData, now)
        Log.d(TAG, "Full sync render_data updated: ${fingerprint.take(12)}")
    }

    /**
     * 处理全量同步请求：从本地 DB 取出 sinceDays 内的记录，gzip 后回复，再发送图片
     */
    private suspend fun handleFullSyncRequest(payload: LanSyncPayload, fromDeviceId: String) {
        // Defaults to 7 days. A value of 0 or less sets since to 0, which sends every record; 7
        // days gives now minus 604,800,000 ms, computed in Long.
        val sinceDays = payload.sinceDays ?: 7
        // 解析对方本地已有的 fingerprint，用于去重
        val excludeSet = payload.excludeFingerprints?.toHashSet() ?: emptySet()
        // 生成本次同步的 sessionId
        val sessionId = UUID.randomUUID().toString()

        val repo = NorvoNixApplication.localClipboardRepository ?: return
        val app = NorvoNixApplication.instance

        val since = if (sinceDays <= 0) 0L else System.currentTimeMillis() - sinceDays * 86400000L
        val allItems = repo.getAllSince(since)

        // 过滤掉对方已有的 fingerprint
        val items = allItems.filter { it.fingerprint !in excludeSet }
        val totalItems = items.size
        Log.i(TAG, "Full sync providing: total=$totalItems (filtered from ${allItems.size})")

        // 收集需要传输图片的条目：fingerprint → 是否有原图
        val imageFingerprints = mutableListOf<Pair<String, Boolean>>()

        // 构建 metadata 列表（同时收集图片信息）
        val fullItems = items.map { item ->
            val fullText = repo.getFullText(item.id)
            // An image is offered only for image-preview rows that have an original or a thumbnail
            // on disk; each pair also records whether an original exists.
            val hasImage = item.render_type == "image-preview" &&
                    (OriginalImageStorage.exists(app, item.fingerprint) ||
                    ThumbnailStorage.exists(app, item.fingerprint))
            if (hasImage) {
                imageFingerprints.add(item.fingerprint to OriginalImageStorage.exists(app, item.fingerprint))
            }
            FullSyncItem(
                fingerprint = item.fingerprint,
                renderType = item.render_type,
                searchText = item.search_text,
                sourceApp = item.source_app,
                contentLength = item.content_length,
                favorite = item.favorite == 1L,
                createdAt = item.created_at,
                updatedAt = item.updated_at,
                fullText = fullText,
                hasImage = hasImage
            )
        }

        // gzip 压缩
        val jsonText = Json.encodeToString(ListSerializer(FullSyncItem.serializer()), fullItems)
        val jsonBytes = jsonText.toByteArray(Charsets.UTF_8)
        val baos = ByteArrayOutputStream()
        // use closes the gzip stream, which writes its trailer into baos before toByteArray reads
        // it.
        GZIPOutputStream(baos).use { it.write(jsonBytes) }
        val gzipData = baos.toByteArray()
        Log.i(TAG, "Full sync data: items=$totalItems, json=${jsonBytes.size / 1024}KB, gzip=${gzipData.size / 1024}KB")

        // 发送压缩后的数据
        val responseMsg = LanSyncMessage(
            type = "full_sync_response",
            payload = LanSyncPayload(
                fromDeviceId = deviceId,
                totalItems = totalItems,
                imageDataSize = gzipData.size.toLong(),
                sessionId = sessionId
            )
        )
        // The order is the compressed item list first, then the images, then complete; the
        // receiving side joins its item-writing job before applying images.
        server?.sendToWithBinary(fromDeviceId, responseMsg, gzipData)

        // 发送图片
        var imagesSent = 0
        for ((fp, hasOriginal) in imageFingerprints) {
            // Each file is checked again and read whole into memory just before it is sent; a file
            // that has disappeared is skipped without counting.
            if (ThumbnailStorage.exists(app, fp)) {
                val thumbnailData = File(ThumbnailStorage.getPath(app, fp)).let { if (it.exists()) it.readBytes() else null }
                if (thumbnailData != null) {
                    sendFullSyncImage(fromDeviceId, fp, "thumbnail", thumbnailData)
                    imagesSent++
                }
            }
            if (hasOriginal) {
                OriginalImageStorage.findPath(app, fp)?.let { path ->
                    val originalData = File(path).let { if (it.exists()) it.readBytes() else null }
                    if (originalData != null) {
                        sendFullSyncImage(fromDeviceId, fp, "original", originalData)
                        imagesSent++
                    }
                }
            }
        }

        // 发送完成消息
        server?.sendTo(fromDeviceId, LanSyncMessage(
            type = "full_sync_complete",
            payload = LanSyncPayload(
                fromDeviceId = deviceId,
                totalSynced = totalItems,
                skippedDuplicates = excludeSet.size,
                sessionId = sessionId
            )
        ))

        Log.i(TAG, "Full sync complete: sent=$totalItems, images=$imagesSent, skipped=${excludeSet.size}")
    }

    private fun sendFullSyncImage(toDeviceId: String, fingerprint: String, type: String, data: ByteArray) {
        // Same two-byte check as in processFullSyncImageCache; imageType tells the receiver
        // whether the bytes are the thumbnail or the original.
        val format = if (data.size > 8 && data[0] == 0x89.toByte() && data[1] == 0x50.toByte()) "png" else "jpeg"
        val msg = LanSyncMessage(
            type = "full_sync_image",
            payload = LanSyncPayload(
                fromDeviceId = deviceId,
                fingerprint = fingerprint,
                imageMime = format,
                imageDataSize = data.size.toLong(),
                imageType = type
            )
        )
        server?.sendToWithBinary(toDeviceId, msg, data)
    }

    /**
     * 检查当前网络是否为局域网。
     * WiFi 直连或同一热点局域网，均属于本地网络。
     * 检测顺序：ActiveNetwork（WiFi 客户端）→ Hotspot 状态（AP 模式）
     */
    internal fun isOnLocalNetwork(): Boolean {
        // Only Wi-Fi transport on the active network counts; any other transport is accepted only
        // when the access-point check below passes.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork
        if (network != null) {
            val caps = cm.getNetworkCapabilities(network)
            if (caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
                return true
            }
        }
        val hotspotOn = isWifiApEnabled()
        if (hotspotOn) {
            Log.d(TAG, "WiFi hotspot is enabled, treating as local network")
            return true
        }
        return false
    }

    /**
     * 检测 WiFi 热点/AP 模式是否启用
     */
    private fun isWifiApEnabled(): Boolean {
        return try {
            val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as android.net.wifi.WifiManager
            // The method is looked up by name and made accessible through reflection; any failure,
            // including its absence, yields false.
            val method = wm.javaClass.getDeclaredMethod("isWifiApEnabled")
            method.isAccessible = true
            method.invoke(wm) as Boolean
        } catch (e: Exception) {
            Log.d(TAG, "Cannot detect hotspot state: ${e.message}")
            false
        }
    }

    private fun registerNetworkCallback() {
        // Runs once per manager until unregisterNetworkCallback clears the field.
        if (networkCallback != null) return

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The request covers Wi-Fi only, so hotspot changes fire no callbacks; hotspot state is
        // checked here at registration and after Wi-Fi is lost.
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()

        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                Log.i(TAG, "WiFi connected, checking LAN sync...")
                tryAutoStart()
            }
            override fun onLost(network: Network) {
                Log.i(TAG, "WiFi disconnected, checking if hotspot is active...")
                // The check sleeps before it runs, so it goes to a coroutine instead of blocking
                // the callback thread.
                scope.launch(Dispatchers.IO) {
                    checkHotspotAfterWifiLost()
                }
            }
        }

        // On failure networkCallback stays null, so the next start() tries registering again.
        try {
            cm.registerNetworkCallback(request, cb)
            networkCallback = cb
            Log.d(TAG, "Network callback registered")
        } catch (e: Exception) {
            Log.w(TAG, "Failed to register network callback: ${e.message}")
        }

        // A hotspot already on at registration triggers the same delayed start as a Wi-Fi
        // connection.
        if (!running && isWifiApEnabled()) {
            tryAutoStart()
        }
    }

    private suspend fun checkHotspotAfterWifiLost() {
        // Waits 1 s before reading network state again.
        delay(1000L)
        if (!isRunning && isOnLocalNetwork()) {
            Log.i(TAG, "Hotspot is active after WiFi lost, starting LAN sync")
            // Starts here only when userHash is still empty; when it already holds a hash this
            // branch starts nothing.
            if (userHash.isEmpty() && cachedPairHash.isNotEmpty() && deviceId.isNotEmpty()) {
                userHash = cachedPairHash
                deviceName = "${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}"
                startInternal()
            }
            return
        }
        // AP 也关闭了，停止同步
        if (isRunning && !isOnLocalNetwork()) {
            Log.i(TAG, "Both WiFi and Hotspot are off, stopping LAN sync")
            checkLocalNetworkAfterLost()
        }
    }

    private fun tryAutoStart() {
        // After 2 s this starts sync with the cached hash, provided sync is still off and start()
        // was called before. It does not check the network type itself.
        scope.launch(Dispatchers.IO) {
            delay(2000)
            if (!isRunning && cachedPairHash.isNotEmpty() && deviceId.isNotEmpty()) {
                Log.i(TAG, "Local network available, auto-starting LAN sync")
                userHash = cachedPairHash
                deviceName = "${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}"
                startInternal()
            }
        }
    }

    private fun unregisterNetworkCallback() {
        val cb = networkCallback ?: return
        // Errors from unregistering are ignored, and the field is cleared either way.
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            cm.unregisterNetworkCallback(cb)
        } catch (e: Exception) {}
        networkCallback = null
        Log.d(TAG, "Network callback unregistered")
    }

    fun onPeerDiscoveredEvent(peer: PeerInfo) {
        onPeerDiscovered(peer)
    }

    fun onPeerLostEvent(serviceName: String) {
        onPeerLost(serviceName)
    }

    private fun onPeerDiscovered(peer: PeerInfo) {
        Log.i(TAG, "Peer discovered: ${peer.serviceName} at ${peer.host}:${peer.port}")
        lastPeerFoundAt = System.currentTimeMillis()

        // Recorded even when no connection is attempted, so the reconnect loop and
        // onPeerDisconnected can use it later.
        knownPeers[peer.serviceName] = peer

        val connCount = server?.getConnectedDeviceIds()?.size ?: 0

        // Only one connection is wanted, so a new peer is ignored while any link exists.
        if (connCount > 0) {
            Log.d(TAG, "Already have $connCount connection(s), skipping ${peer.serviceName}")
            return
        }

        if (pendingPeers.containsKey(peer.serviceName)) {
            Log.d(TAG, "Already pending: ${peer.serviceName}")
            return
        }

        // The peer is marked pending before the connect is launched, so a repeated discovery in
        // the meantime returns at the check above.
        pendingPeers[peer.serviceName] = peer
        scope.launch(Dispatchers.IO) { connectToPeer(peer) }
    }

    private fun onPeerDisconnected(remoteDeviceId: String) {
        // Every known peer not already pending is queued again, whichever device dropped; the
        // reconnect loop then tries them.
        if (!running) return
        Log.i(TAG, "Peer disconnected: $remoteDeviceId, scheduling reconnect")
        // 从 knownPeers 重新加入 pendingPeers，供重连循环使用
        knownPeers.forEach { (name, peer) ->
            if (!pendingPeers.containsKey(name)) {
                pendingPeers[name] = peer
                Log.i(TAG, "Re-added known peer for reconnect: $name at ${peer.host}:${peer.port}")
            }
        }
    }

    private fun onPeerLost(serviceName: String) {
        Log.i(TAG, "Peer lost: $serviceName")
        // The peer stays in knownPeers, so a later disconnect or an empty connection list can
        // queue it again.
        pendingPeers.remove(serviceName)
    }

    private suspend fun connectToPeer(peer: PeerInfo) {
        // Returns when sync has stopped and server or client has been cleared.
        val clientSafe = client ?: return
        val serverSafe = server ?: return

        lastConnectAttempt = "${peer.host}:${peer.port}"
        // The count goes up on every attempt, so the fifth attempt since the last success logs
        // retry 5.
        val retry = (peerRetryCount.getOrDefault(peer.serviceName, 0) + 1).also {
            peerRetryCount[peer.serviceName] = it
        }
        Log.i(TAG, "Connecting to ${peer.host}:${peer.port}... (retry $retry)")

        when (val result = clientSafe.connectAndHandshake(peer.host, peer.port)) {
            is LanSyncClient.ConnectResult.Success -> {
                // A successful outbound link is registered with the server, so broadcasts and
                // heartbeat timeouts cover it like an inbound one.
                serverSafe.registerOutboundConnection(
                    result.connection.remoteDeviceId,
                    result.connection
                )
                pendingPeers.remove(peer.serviceName)
                peerRetryCount.remove(peer.serviceName)
                lastConnectError = null
                Log.i(TAG, "Connected to ${result.connection.remoteDeviceName} (${result.connection.remoteDeviceId})")
            }
            is LanSyncClient.ConnectResult.Failure -> {
                // A failure puts the peer back in pending for the next reconnect pass.
                pendingPeers[peer.serviceName] = peer
                lastConnectError = result.error
                Log.w(TAG, "Failed to connect to ${peer.serviceName}: ${result.error}, will retry")
            }
        }
        updateDiagnostic()
    }

    /**
     * 手动触发全量同步
     */
    fun requestFullSync(targetDeviceId: String? = null, sinceDays: Int = 7) {
        if (!running) {
            Log.w(TAG, "LAN sync not running, cannot request full sync")
            return
        }
        // compareAndSet lets only one caller move the flag from false to true; every other caller
        // returns here without touching the caches.
        if (!fullSyncInProgress.compareAndSet(false, true)) {
            Log.w(TAG, "Full sync already in progress")
            return
        }
        // 重置进度状态
        pendingImageFingerprints.clear()
        fullSyncImageCache.clear()
        fullSyncImageReceivedCount.set(0)
        _fullSyncProgressFlow.value = FullSyncProgress(status = "requesting")

        // The request is sent on the IO dispatcher; results come back through handleMessage and
        // the image and gzip callbacks.
        scope.launch(Dispatchers.IO) {
            sendFullSyncRequest(targetDeviceId, sinceDays)
        }
    }

    /**
     * 手动重试：停止后重新启动同步
     */
    fun retry() {
        // Needs the hash and device id cached by an earlier start().
        if (cachedPairHash.isEmpty() || deviceId.isEmpty()) {
            Log.w(TAG, "Cannot retry: no cached userId or deviceId")
            return
        }
        Log.i(TAG, "Manual retry requested")
        stopInternal()
        // Waits 500 ms after stopping, then starts again only when a local network is present.
        scope.launch {
            delay(500)
            val onLocalNetwork = isOnLocalNetwork()
            if (onLocalNetwork) {
                userHash = cachedPairHash
                deviceName = "${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}"
                startInternal()
            } else {
                Log.i(TAG, "Retry: not on WiFi/Hotspot")
            }
        }
    }

    private fun updateDiagnostic() {
        // While stopped the diagnostic is null rather than a stale snapshot.
        if (!running) {
            _diagnosticFlow.value = null
            return
        }
        val disc = discovery
        val srv = server
        val now = System.currentTimeMillis()
        _diagnosticFlow.value = LanSyncDiagnostic(
            isRunning,
            disc?.isDiscovering ?: false,
            discoveryErrorCode ?: disc?.discoveryErrorCode,
            disc?.isNsdRegistered ?: false,
            discoveredPeers = disc?.discoveredPeers?.size ?: 0,
            pendingPeers = pendingPeers.size,
            knownPeers = knownPeers.size,
            connectedCount = srv?.getConnectedDeviceIds()?.size ?: 0,
            searchDurationMs = if (searchStartTime > 0) now - searchStartTime else 0,
            lastPeerFoundAt = lastPeerFoundAt,
            lastConnectAttempt = lastConnectAttempt,
            lastConnectError = lastConnectError,
            retryCount = peerRetryCount.values.firstOrNull() ?: 0,
            networkType = getNetworkType(),
            wifiSsid = getWifiSsid()
        )
    }

    /**
     * 获取当前网络类型描述
     */
    private fun getNetworkType(): String {
        // The hotspot is checked first, so a device that is both hosting and on Wi-Fi reports
        // HOTSPOT.
        if (isWifiApEnabled()) return "HOTSPOT"
        if (isOnLocalNetwork()) return "WIFI"
        return "NONE"
    }

    /**
     * 获取当前 WiFi SSID（仅当真正连接 WiFi 时）
     */
    private fun getWifiSsid(): String? {
        return try {
            val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as android.net.wifi.WifiManager
            val wifiInfo = wm.connectionInfo
            val ssid = wifiInfo?.ssid
            // The placeholder SSID the framework returns when the name is unavailable maps to
            // null, and surrounding quotes are stripped.
            if (ssid != null && ssid != "<unknown ssid>") {
                ssid.trim('"')
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /** 获取详细的失败原因 */
    fun getFailureReason(): String? {
        // Returns null when sync is stopped or a peer is connected. Otherwise the checks run in
        // order: no snapshot, no local network, discovery error, then peers known but failing to
        // connect.
        if (!isRunning || connectedPeerCount() > 0) return null
        val diag = _diagnosticFlow.value ?: return "未发现其他设备"
        if (!isOnLocalNetwork()) return "请先连接 WiFi"
        if (diag.discoveryErrorCode != null) return "当前网络可能不支持设备发现"
        if (diag.knownPeers > 0 || diag.pendingPeers > 0) {
            return if (diag.lastConnectError != null) "请确保另一台设备已打开 NorvoNix" else "未发现其他设备"
        }
        return "未发现其他设备"
    }

    fun onDiscoveryError(errorCode: Int) {
        // Kept until the next startInternal resets it, and shown by updateDiagnostic.
        discoveryErrorCode = errorCode
    }

    /** 取出并移除局域网收到的图片数据 */
    fun removeLanImage(fingerprint: String): ByteArray? {
        // Removing the entry hands ownership of the bytes to the caller and frees the cache slot.
        return lanImageCache.remove(fingerprint)
    }

    /** 设置加密密钥 */
    fun setEncryptionKey(key: ByteArray) {
        encryptionKey = key
        Log.i(TAG, "Encryption key set")
    }

    /** 广播任意消息到局域网 */
    fun broadcast(message: LanSyncMessage) {
        // Does nothing while the server is absent, that is, while sync is stopped.
        server?.broadcast(message)
    }

    /** 获取当前已连接的 peer 数量 */
    fun connectedPeerCount(): Int {
        // Counts the device ids the server reports as connected, inbound and outbound; 0 while
        // stopped.
        return server?.getConnectedDeviceIds()?.size ?: 0
    }

    /** 是否有已连接的 peer */
    fun hasConnectedPeers(): Boolean {
        return server?.getConnectedDeviceIds()?.isNotEmpty() == true
    }

    fun isFullSyncInProgress(): Boolean {
        return fullSyncInProgress.get()
    }

    companion object {
        private const val TAG = "NorvoNix.LanSync"
        /**
         * A peer is closed after 25 s without activity, so it survives two missed 10 s pings.
         * Reconnect passes run every 5 s.
         */
        private const val HEARTBEAT_INTERVAL_MS = 10000L
        private const val HEARTBEAT_TIMEOUT_MS = 25000L
        private const val RECONNECT_INTERVAL_MS = 5000L
    }
}
