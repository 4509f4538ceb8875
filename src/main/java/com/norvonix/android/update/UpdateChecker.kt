/*
 * Checks for a newer app release by fetching JSON from the update_url string resource, decoding
 * it, and comparing its version against the installed versionName. Every failure, from network to
 * parsing, is logged and becomes null, so callers only need to handle an UpdateInfo or nothing.
 * The two flag helpers reuse the same dotted comparison on a result that checkForUpdate returned.
 */
package com.norvonix.android.update

import android.util.Log

import com.norvonix.android.NorvoNixApplication
import com.norvonix.android.R

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * 应用更新检查：从更新地址（资源 update_url）获取最新版本信息，与已安装版本比较。
 */
object UpdateChecker {

    private const val TAG = "NorvoNix.Update"

    /**
     * Ignoring unknown keys lets the response carry fields that ApiResponse does not declare
     * without making decoding fail.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * 返回比已安装版本更新的版本信息；没有更新或出错时返回 null。
     */
    suspend fun checkForUpdate(): UpdateInfo? = withContext(Dispatchers.IO) {
        try {
            val conn = URL(NorvoNixApplication.instance.getString(R.string.update_url)).openConnection() as HttpURLConnection
            conn.connectTimeout = 10_000
            conn.readTimeout = 10_000
            // For an error HTTP status, reading inputStream throws, which lands in the catch below
            // and yields null.
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            conn.disconnect()
            val info = json.decodeFromString(ApiResponse.serializer(), body).data
            val installed = installedVersion()
            Log.i(TAG, "最新版本: ${info?.version}, 当前版本: $installed")
            // Only a strictly newer version is returned; an equal or older one gives null.
            info?.takeIf { compareVersions(it.version, installed) > 0 }
        } catch (e: Exception) {
            Log.w(TAG, "检查更新失败: ${e.message}")
            null
        }
    }

    /** 该版本标记为强制更新 */
    fun isMandatory(info: UpdateInfo): Boolean = info.isMandatory == true

    /** 已安装版本低于该版本要求的最低版本 */
    fun isBelowMinVersion(info: UpdateInfo): Boolean =
        info.minVersion?.let { compareVersions(installedVersion(), it) < 0 } ?: false

    private fun installedVersion(): String {
        val context = NorvoNixApplication.instance
        // A missing versionName counts as "0", so any published version compares as newer.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "0"
    }

    /** Compares dotted versions part by part as numbers, so 1.10.0 is newer than 1.9.0. */
    private fun compareVersions(a: String, b: String): Int {
        // An optional leading "v" is dropped and any non-numeric part counts as 0. For "v1.10"
        // against "1.9.0", the lists are [1, 10] and [1, 9, 0], and index 1 gives 10 > 9, a
        // positive result.
        val pa = a.removePrefix("v").split('.').map { it.toIntOrNull() ?: 0 }
        val pb = b.removePrefix("v").split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(pa.size, pb.size)) {
            // Missing parts are padded with 0, so "1.2" and "1.2.0" compare equal.
            val c = pa.getOrElse(i) { 0 }.compareTo(pb.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }
}
