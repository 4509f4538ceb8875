/*
 * Persists a single PairingInfo in a private SharedPreferences file and rebuilds it on demand.
 * save writes all five fields together, load returns null unless both the pair ID and the key are
 * present, and isPaired looks only at the pair ID.
 */
package com.norvonix.android.pairing

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

/**
 * 配对信息持久化存储
 *
 * 使用 SharedPreferences 存储配对信息：
 * - pair_id: 配对 ID
 * - encryption_key_base64: 加密密钥
 * - peer_device_id: 对端设备 ID
 * - peer_device_name: 对端设备名称
 * - paired_at: 配对时间戳
 */
class PairingStorage(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * 保存配对信息
     *
     * @param info 配对信息
     */
    fun save(info: PairingInfo) {
        // All five values go through one editor, so apply commits them together; apply updates
        // memory at once and writes to disk in the background.
        prefs.edit()
            .putString(KEY_PAIR_ID, info.pairId)
            .putString(KEY_ENCRYPTION_KEY, info.encryptionKeyBase64)
            .putString(KEY_PEER_DEVICE_ID, info.peerDeviceId)
            .putString(KEY_PEER_DEVICE_NAME, info.peerDeviceName)
            .putLong(KEY_PAIRED_AT, info.pairedAt)
            .apply()

        // At most the first 16 characters of the pair ID are logged, and the encryption key is not
        // logged here.
        Log.i(TAG, "配对信息已保存: pair_id=${info.pairId.take(16)}..., peer=${info.peerDeviceName}")
    }

    /**
     * 加载配对信息
     *
     * @return 配对信息，不存在则返回 null
     */
    fun load(): PairingInfo? {
        // A missing pair ID or key means no usable pairing, so null is returned; the peer fields
        // fall back to empty strings and pairedAt to 0.
        val pairId = prefs.getString(KEY_PAIR_ID, null) ?: return null
        val encryptionKey = prefs.getString(KEY_ENCRYPTION_KEY, null) ?: return null
        val peerDeviceId = prefs.getString(KEY_PEER_DEVICE_ID, "") ?: ""
        val peerDeviceName = prefs.getString(KEY_PEER_DEVICE_NAME, "") ?: ""
        val pairedAt = prefs.getLong(KEY_PAIRED_AT, 0L)

        val info = PairingInfo(
            pairId = pairId,
            encryptionKeyBase64 = encryptionKey,
            peerDeviceId = peerDeviceId,
            peerDeviceName = peerDeviceName,
            pairedAt = pairedAt
        )

        Log.i(TAG, "加载配对信息: pair_id=${pairId.take(16)}..., peer=${info.peerDeviceName}")
        return info
    }

    /**
     * 清除配对信息
     */
    fun clear() {
        // clear() drops every key in this preferences file, not only the five this class writes.
        prefs.edit().clear().apply()
        Log.i(TAG, "配对信息已删除")
    }

    /**
     * 检查是否已配对
     *
     * @return 是否已配对
     */
    fun isPaired(): Boolean {
        // Checks only the pair ID, so this can be true while load returns null because the key is
        // absent.
        return prefs.getString(KEY_PAIR_ID, null) != null
    }

    companion object {
        private const val TAG = "NorvoNix.PairingStorage"
        private const val PREFS_NAME = "norvonix_pairing"

        private const val KEY_PAIR_ID = "pair_id"
        private const val KEY_ENCRYPTION_KEY = "encryption_key_base64"
        private const val KEY_PEER_DEVICE_ID = "peer_device_id"
        private const val KEY_PEER_DEVICE_NAME = "peer_device_name"
        private const val KEY_PAIRED_AT = "paired_at"
    }
}
