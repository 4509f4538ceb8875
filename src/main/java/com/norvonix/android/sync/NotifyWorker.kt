/*
 * Sends a POST to a notify endpoint built from a configured base URL and the pair ID, running on
 * the IO dispatcher. A blank base URL skips the call, and any exception is logged and swallowed,
 * so callers never see a failure.
 */
package com.norvonix.android.sync

import android.util.Log

import com.norvonix.android.NorvoNixApplication
import com.norvonix.android.R

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 远程通知模块。
 */
object NotifyWorker {

    private const val TAG = "NorvoNix.Notify"

    /** 通知服务基地址 */
    private val baseUrl: String get() = NorvoNixApplication.instance.getString(R.string.notify_url)

    /**
     * 触发配对内远程通知。
     *
     * - 地址无法访问时：catch → 仅记录日志，不影响同步
     *
     * @param pairId 配对 ID
     */
    suspend fun ping(pairId: String) {
        // baseUrl is a getter, so each access reads the string resource again.
        if (baseUrl.isBlank()) {
            Log.w(TAG, "NOTIFY_BASE_URL 未配置，跳过通知")
            return
        }

        withContext(Dispatchers.IO) {
            try {
                val url = URL("$baseUrl/notify/$pairId")
                val conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.connectTimeout = 5_000
                conn.readTimeout = 5_000
                conn.doOutput = false

                // Reading responseCode is what actually sends the request; the status is only
                // logged, never checked.
                val status = conn.responseCode
                conn.disconnect()

                Log.d(
                    TAG,
                    "notify_remote: status=$status, pair=${pairId.take(16)}..."
                )
            } catch (e: Exception) {
                // notify_remote 失败不影响同步本身
                Log.w(TAG, "notify_remote 失败（不影响同步）: ${e.message}")
            }
        }
    }
}
