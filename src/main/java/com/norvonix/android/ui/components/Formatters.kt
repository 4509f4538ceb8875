package com.norvonix.android.ui.components

import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 字节数 → "512 B" / "1.5 KB" / "2.3 MB" / "1.1 GB"。 */
fun formatFileSize(bytes: Long): String = when {
    bytes < 1024 -> "$bytes B"
    bytes < 1024L * 1024 -> String.format(Locale.US, "%.1f KB", bytes / 1024.0)
    bytes < 1024L * 1024 * 1024 -> String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024))
    else -> String.format(Locale.US, "%.1f GB", bytes / (1024.0 * 1024 * 1024))
}

/** 毫秒时间戳 → "刚刚" / "N 分钟前" / "N 小时前" / "N 天前"，一周以前显示日期。 */
fun formatRelativeTime(timestamp: Long): String {
    val diff = System.currentTimeMillis() - timestamp
    return when {
        diff < 60_000L -> "刚刚"
        diff < 3_600_000L -> "${diff / 60_000L} 分钟前"
        diff < 86_400_000L -> "${diff / 3_600_000L} 小时前"
        diff < 7 * 86_400_000L -> "${diff / 86_400_000L} 天前"
        else -> SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(timestamp))
    }
}

/**
 * 文件列表的 render data（files_metadata：文件对象数组或其 JSON 字符串）→ 第一个文件的 name；
 * 取不到时返回 fallback。
 */
fun extractFileName(renderData: String, fallback: String): String {
    return try {
        val json = JSONObject(renderData)
        val files = json.optJSONArray("files_metadata")
            ?: JSONArray(json.optString("files_metadata", "[]"))
        files.optJSONObject(0)?.optString("name", "")?.ifEmpty { null } ?: fallback
    } catch (_: Exception) {
        fallback
    }
}
