package com.norvonix.shared.data.sync

import com.norvonix.android.sync.NotifyWorker
import com.norvonix.shared.data.model.InsertSyncEvent
import com.norvonix.shared.data.model.SyncEvent
import com.norvonix.shared.data.remote.SupabaseProvider
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.decodeRecord
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 同步服务（Supabase 版）
 *
 * 流程：
 * 1. start(cursor) -> 设置 cursor -> catchUp（分批拉取）-> Realtime
 * 2. catchUp：循环分批拉取，每批 500 行，直到捞完
 * 3. tableName 为 sync_events（事件日志）
 * 4. onEventReceived callback 处理 SyncEvent
 */
class SyncService(
    private val deviceId: String,
    /** 作用域：用于启动 Realtime 收集协程 */
    private val scope: CoroutineScope,
    /** 收到事件时的回调 */
    private val onEventReceived: suspend (SyncEvent) -> Unit,
    /** 事件加密器：null = 不加密，非 null = 加密后再推送 */
    var encryptPayload: ((String) -> String)? = null
) {

    /** Supabase client — 通过 SupabaseProvider 单例获取 */
    private val client: SupabaseClient
        get() = SupabaseProvider.client

    /** Supabase Realtime channel */
    private var channel: RealtimeChannel? = null
    
    /** 配对空间 ID — 外部可访问 */
    var pairId: String? = null

    private var subscriptionJob: Job? = null

    /** Held by catchUp and by the Realtime collector while each handles events, so they take turns. */
    private val mutex = Mutex()

    /** 同步事件表名 */
    private val tableName = "sync_events"
    
    /** 同步游标（最后处理的 seq） */
    private val _cursor = MutableStateFlow(0L)
    /** 外部可订阅的 cursor 状态 */
    val cursor: StateFlow<Long> = _cursor.asStateFlow()
    
    // ---- 同步服务状态 ----
    private val _syncState = MutableStateFlow(SyncServiceState.IDLE)
    /** 外部可订阅的同步服务状态 */
    val syncState: StateFlow<SyncServiceState> = _syncState.asStateFlow()

    companion object {
        private const val CATCH_UP_BATCH_SIZE = 500
    }

    // ---- catchUp：循环分批拉取 ----

    /**
     * 分批拉取待处理事件：每批 limit=500，按 seq 翻页直到捞完。
     */
    private suspend fun catchUp(): Unit = mutex.withLock {
        val pid = pairId ?: return  // 未配对直接返回
        // Read before the first query, so the jump below passes no seq that the query didn't see.
        val latestBeforeQuery = if (_cursor.value == 0L) getLatestSeq() else 0L

        // Stops on the first short batch. A batch of exactly 500 costs one more query, which may
        // return zero rows and end the loop.
        while (true) {
            // 拉取一批：seq > cursor，不含自己推的
            val records = client.from(tableName)
                .select {
                    filter {
                        eq("pair_id", pid)
                        // The cursor moves after each handled event, so the next loop pass pages
                        // forward from the last seq of this batch.
                        gt("seq", _cursor.value)
                        // Own events are excluded here and in the Realtime collector, so the
                        // cursor only advances over other devices' seqs.
                        neq("source_device_id", deviceId)
                    }
                    order("seq", Order.ASCENDING)
                    limit(CATCH_UP_BATCH_SIZE.toLong())
                }
                .decodeList<SyncEvent>()

            // 逐条处理
            for (event in records) {
                // If the callback throws, the cursor is not advanced past this event and a later
                // catchUp fetches it again.
                onEventReceived(event)
                _cursor.value = event.seq
            }

            // 未满 limit 说明已拉完
            if (records.size != CATCH_UP_BATCH_SIZE) break
        }

        // cursor 仍为 0 时对齐到最新 seq
        if (_cursor.value == 0L) {
            // With nothing pulled from other devices, the cursor jumps to the newest seq read before
            // the first query. A failed lookup returns 0 and leaves it at 0.
            if (latestBeforeQuery > 0) _cursor.value = latestBeforeQuery
        }
    }

    /**
     * 判断 cursor 是否已过期。
     *
     * 方案：查询 oldest_seq，如果它比本地 cursor + 1 大，说明我们没拉到的数据已被删除，
     * cursor 已过期。
     */
    private suspend fun isCursorExpired(savedCursor: Long): Boolean {
        return try {
            val oldestSeq = client.postgrest.rpc("get_oldest_seq").decodeAs<Long>()
            // Example: saved 100, oldest 102 means seq 101 is gone. Oldest 101 is still
            // contiguous.
            oldestSeq > 0 && oldestSeq > savedCursor + 1
        } catch (e: Exception) {
            println("[SyncService] Failed to check cursor expiry: ${e.message}")
            // A failed check counts as not expired, so the saved cursor is kept.
            false
        }
    }

    // ---- push ----

    /**
     * 推送事件到远端 sync_events 表。
     *
     * 如果 encryptPayload 非 null，会先加密 payload 再推送。
     */
    private suspend fun pushEvent(eventType: String, fingerprint: String, renderType: String?, payload: JsonObject) {
        // Unlike the read paths, which return silently, pushing while unpaired throws.
        val pid = pairId ?: throw IllegalStateException("未配对，无法推送事件")

        // 如果加密器可用，加密 payload
        val finalPayload = if (encryptPayload != null) {
            val encryptedStr = encryptPayload!!(payload.toString())
            // 加密后的 payload 格式：{ "encrypted": 密文 }
            buildJsonObject { put("encrypted", encryptedStr) }
        } else {
            payload
        }

        client.from(tableName).insert(InsertSyncEvent(
            pairId = pid,
            eventType = eventType,
            fingerprint = fingerprint,
            renderType = renderType,
            payload = finalPayload,
            sourceDeviceId = deviceId
        ))
        // Wakes the pair's other devices to pull the new event.
        NotifyWorker.ping(pid)
    }

    // ---- Supabase Realtime 实时订阅 ----

    /**
     * 订阅 sync_events 表的新 INSERT 事件（通过 Supabase Realtime）。
     *
     * 收到新事件 -> 解码记录 -> 跳过自己推的 -> onEventReceived() 回调。
     */
    private suspend fun subscribeRealtime() {
        val pid = pairId ?: return  // 未配对直接返回

        val channelName = "sync_events_$pid"
        val realtimeChannel = client.realtime.channel(channelName)

        // 监听 INSERT 事件：表 sync_events，过滤 pair_id
        val changeFlow = realtimeChannel.postgresChangeFlow<PostgresAction.Insert>(
            schema = "public"
        ) {
            table = tableName
            // Builds a PostgREST-style filter, "pair_id=eq.<pid>".
            filter("pair_id", FilterOperator.EQ, pid)
        }

        // 启动收集协程
        subscriptionJob = scope.launch {
            // An event inserted between the catchUp before this subscribe and the join reaches
            // neither path, so catchUp runs again once the channel has joined; events wait for it.
            val caughtUp = launch {
                realtimeChannel.status.first { it == RealtimeChannel.Status.SUBSCRIBED }
                runCatching { catchUp() }
            }
            // The change flow is registered before subscribe is called, so the listener exists
            // when the channel joins.
            changeFlow.collect { action ->
                caughtUp.join()
                try {
                    val event = action.decodeRecord<SyncEvent>()

                    // 跳过自己推的事件（避免回声）
                    if (event.sourceDeviceId == deviceId) return@collect

                    mutex.withLock {
                        // 事件去重：seq <= cursor -> 跳过
                        if (event.seq <= _cursor.value) return@collect

                        // 回调处理事件
                        onEventReceived(event)
                        _cursor.value = event.seq
                    }
                } catch (e: Exception) {
                    // A record that can't be decoded is skipped. A callback failure ends this
                    // collector with the cursor before the event, so resume's catchUp fetches it
                    // again and then subscribes anew.
                    println("[SyncService] Failed to decode realtime event: ${e.message}")
                    if (e !is SerializationException) throw CancellationException(e.message)
                }
            }
        }

        // 订阅 Realtime channel
        realtimeChannel.subscribe(blockUntilSubscribed = false)
        channel = realtimeChannel
    }

    /** 取消 Realtime 订阅并清理 */
    private suspend fun unsubscribe() {
        // The collector is cancelled before the channel leaves, so no callback runs against a
        // closing channel.
        subscriptionJob?.cancel()
        subscriptionJob = null
        channel?.unsubscribe()
        channel = null
    }

    /**
     * 获取最新 seq（用于 cursor 对齐）。
     */
    suspend fun getLatestSeq(): Long {
        return try {
            client.postgrest.rpc("get_latest_seq").decodeAs<Long>()
        } catch (e: Exception) {
            println("[SyncService] Failed to get latest seq: ${e.message}")
            // 0 means unknown. Callers treat it as no usable latest seq.
            0L
        }
    }

    // ---- 公共 API ----

    /**
     * 重新拉取云端未处理事件并处理。
     */
    suspend fun pullFromCloud() {
        // 只在 SYNCING 状态可用
        if (_syncState.value != SyncServiceState.SYNCING) return
        if (pairId == null) return  // 未配对直接返回

        try {
            catchUp()
        } catch (e: Exception) {
            println("[SyncService] pullFromCloud failed: ${e.message}")
        }
    }

    /**
     * 主动推送删除事件。
     */
    suspend fun pushClipboardDelete(fingerprint: String) {
        pushEvent("clipboard_delete", fingerprint, null, buildJsonObject {})
    }

    /**
     * 主动推送收藏事件。
     */
    suspend fun pushClipboardFavorite(fingerprint: String, favorite: Boolean) {
        pushEvent("clipboard_favorite", fingerprint, null, buildJsonObject { put("favorite", favorite) })
    }

    /**
     * 推送新剪贴板事件。
     */
    suspend fun pushClipboardNew(fingerprint: String, payloadType: String, renderData: JsonObject, cachedUserId: String? = null) {
        pushEvent("clipboard_new", fingerprint, payloadType, renderData)
    }

    /**
     * 前台恢复时调用：Realtime 可能断开，此处自检并按需重连。
     *
     * 1. 用当前 cursor 重新 catchUp（拉取后台期间遗漏的事件）
     * 2. 如果 Realtime channel 已断开，尝试重连
     */
    suspend fun resume() {
        // 只在 SYNCING 状态下执行 resume 逻辑
        if (_syncState.value != SyncServiceState.SYNCING) return
        if (pairId == null) return  // 未配对直接返回

        // 1. 重新拉取事件（可能漏掉了后台期间的消息）
        try {
            catchUp()
            println("[SyncService] resume: catchUp completed, cursor=${_cursor.value}")
        } catch (e: Exception) {
            println("[SyncService] resume: catchUp failed: ${e.message}")
        }

        // 2. 检查 Realtime 连接是否还活着
        if (channel != null && subscriptionJob?.isActive == true) {
            return
        }

        // 3. Realtime 已断开，重新订阅
        try {
            unsubscribe()
            subscribeRealtime()
            println("[SyncService] resume: Realtime re-subscribed")
        } catch (e: Exception) {
            println("[SyncService] resume: Realtime re-subscribe failed: ${e.message}")
        }
    }

    /**
     * 启动同步服务。
     *
     * @param savedCursor 上次保存的 cursor（0 = 全量拉取）
     *
     * 状态流转：IDLE -> CATCHING_UP（catchUp）-> SYNCING（Realtime 已就绪）
     */
    suspend fun start(savedCursor: Long = 0L) {
        _cursor.value = savedCursor
        _syncState.value = SyncServiceState.CATCHING_UP

        // 检测 cursor 无效或过期
        if (savedCursor > 0) {
            val latest = getLatestSeq()
            // A latest of 0 (empty table or failed lookup) skips this check and falls through to
            // the expiry test.
            if (latest > 0 && savedCursor > latest) {
                // cursor 大于最新的 seq，说明表可能被重建了，重置从 0 开始
                println("[SyncService] cursor 无效（表可能被重建）: saved=$savedCursor, latest=$latest")
                _cursor.value = 0L
            } else if (isCursorExpired(savedCursor)) {
                // This state only lasts until catchUp and subscribe finish, then SYNCING replaces
                // it.
                _syncState.value = SyncServiceState.CURSOR_EXPIRED
                _cursor.value = 0L
            }
        }

        // 执行 catchUp 追赶
        catchUp()

        // 启动 Realtime 实时同步
        subscribeRealtime()

        // Realtime 就绪，状态进入 SYNCING
        _syncState.value = SyncServiceState.SYNCING
    }

    /** 停止同步服务，取消 Realtime 订阅 */
    suspend fun stop() {
        unsubscribe()
        _syncState.value = SyncServiceState.IDLE
    }
}
