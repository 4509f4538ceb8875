/*
 * Joins this device to a pairing session kept in a Supabase table and exposes the result as
 * observable state. On creation it restores any saved pairing. joinPairing finds a waiting session
 * by code, writes this device's public key, derives a shared secret with the initiator's key, and
 * then either derives the pair keys directly or polls for an encrypted group key. Success saves
 * the info and sets the state to Paired; unpair clears storage and sets it back to Unpaired.
 */
package com.norvonix.android.pairing

import android.content.Context
import android.os.Build
import android.util.Base64
import android.util.Log
import com.norvonix.shared.data.remote.SupabaseProvider
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class PairingManager(
    private val context: Context,
    private val deviceId: String,
    private val scope: CoroutineScope,
) {
    private val storage = PairingStorage(context)
    private val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}"

    private val _state = MutableStateFlow<PairingState>(PairingState.Unpaired)
    val state: StateFlow<PairingState> = _state.asStateFlow()

    /**
     * Runs after storage and _state exist, because initializers and init blocks run in declaration
     * order; with nothing saved, the state stays Unpaired.
     */
    init {
        val saved = storage.load()
        if (saved != null) {
            _state.value = PairingState.Paired(saved)
        }
    }

    /**
     * A getter, so SupabaseProvider.client is read again on each use rather than captured once.
     */
    private val client get() = SupabaseProvider.client

    /**
     * Every exception and every early return becomes a Result.failure, and on failure neither
     * storage nor state is changed.
     */
    suspend fun joinPairing(pairCode: String): Result<PairingInfo> {
        return try {
            Log.i(TAG, "加入配对: code=$pairCode")
            val pairKeyPair = PairingCrypto.generateKeyPair()
            val myPublicKey = pairKeyPair.publicKeyBase64()

            // 查找处于等待状态的配对会话
            val record = client.from(TABLE).select {
                filter {
                    eq("pair_code", pairCode)
                    eq("status", "waiting")
                }
            }.decodeList<PairingSessionRecord>().firstOrNull()
                ?: return Result.failure(Exception("配对码无效或已过期"))

            // A session with no mode is handled as a plain new pairing.
            val mode = record.mode ?: "new_pair"
            Log.i(TAG, "join: mode=$mode, initiator=${record.initiatorDeviceId}")

            // 写入自己的设备 ID 与公钥
            client.from(TABLE).update({
                set("responder_device_id", deviceId)
                set("responder_public_key", myPublicKey)
            }) {
                // The update matches on pair_code alone, without the waiting-status filter used by
                // the lookup above.
                filter {
                    eq("pair_code", pairCode)
                }
            }

            Log.i(TAG, "join: my_pubkey=$myPublicKey")
            Log.i(TAG, "join: peer_pubkey=${record.initiatorPublicKey}")

            // Uses the initiator key read by the first lookup, so both sides can reach the same
            // secret without sending it.
            val sharedSecret = pairKeyPair.deriveSharedSecret(record.initiatorPublicKey)

            val info = if (mode == "group_invite") {
                Log.i(TAG, "join: 组邀请模式，等待 initiator 传递组密钥...")
                // 轮询等待 initiator 写入加密组密钥
                var encKey: String? = null
                // 15 polls spaced 2000 ms apart, so the wait ends after about 30 s; a null or
                // empty key counts as not yet written.
                for (i in 1..15) {
                    delay(2000)

                    val rec = client.from(TABLE).select {
                        filter {
                            eq("pair_code", pairCode)
                        }
                    }.decodeList<PairingSessionRecord>().firstOrNull()

                    val key = rec?.encryptedGroupKey
                    if (!key.isNullOrEmpty()) {
                        encKey = key
                        Log.i(TAG, "join: 收到加密组密钥 (第 $i 次轮询)")
                        break
                    }
                }

                if (encKey == null) {
                    return Result.failure(Exception("等待组密钥超时（30s），initiator 可能未在线"))
                }

                val (pairId, groupKey) = PairingCrypto.decryptGroupKey(sharedSecret, encKey)
                Log.i(TAG, "join: 组密钥已解密, pair_id=${pairId.take(16)}...")
                PairingInfo(pairId, groupKey, record.initiatorDeviceId, record.initiatorDeviceId, System.currentTimeMillis())
            } else {
                // Here the pair key comes back as bytes and is Base64-encoded with NO_WRAP so it
                // can be stored as a string, while the group key above is used as returned.
                val (pairId, pairKey) = PairingCrypto.deriveKeys(sharedSecret)
                Log.i(TAG, "join: derived pair_id=$pairId")
                PairingInfo(
                    pairId,
                    Base64.encodeToString(pairKey, Base64.NO_WRAP),
                    record.initiatorDeviceId,
                    record.initiatorDeviceId,
                    System.currentTimeMillis(),
                )
            }

            // Saving before publishing the state means a later construction restores this same
            // pairing in init.
            storage.save(info)
            _state.value = PairingState.Paired(info)
            Log.i(TAG, "✅ 配对完成: pair_id=${info.pairId.take(16)}..., mode=$mode")
            Result.success(info)
        } catch (e: Exception) {
            Log.e(TAG, "配对失败: ${e.message}", e)
            Result.failure(e)
        }
    }

    suspend fun registerSelfToGroup(pairId: String) {
        try {
            // Upserting on pair_id and device_id means repeat calls update one row instead of
            // adding duplicates; failures are only logged.
            client.from("group_members").upsert(GroupMemberInsert(pairId, deviceId, deviceName)) {
                onConflict = "pair_id,device_id"
            }
            Log.i(TAG, "已注册到 group_members: device=$deviceId")
        } catch (e: Exception) {
            Log.i(TAG, "注册 group_members 失败: ${e.message}")
        }
    }

    // 从 group_members 读同组设备（不写）
    suspend fun fetchGroupMembers(pairId: String): List<GroupMember> {
        return try {
            client.from("group_members").select {
                filter {
                    eq("pair_id", pairId)
                    // Leaves out this device, so the list holds only the other members.
                    neq("device_id", deviceId)
                }
            }.decodeList<GroupMember>()
        } catch (e: Exception) {
            Log.i(TAG, "查询 group_members 失败: ${e.message}")
            emptyList()
        }
    }

    fun getPairingInfo(): PairingInfo? {
        return (_state.value as? PairingState.Paired)?.info
    }

    fun isPaired(): Boolean = _state.value is PairingState.Paired

    /**
     * Clears only local storage and state; rows in the remote tables stay as they are.
     */
    fun unpair() {
        storage.clear()
        _state.value = PairingState.Unpaired
        Log.i(TAG, "已取消配对")
    }

    companion object {
        private const val TAG = "NorvoNix.Pairing"
        private const val TABLE = "pairing_sessions"
    }
}
