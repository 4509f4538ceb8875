/*
 * Holds the data behind one clipboard card and derives values from its renderData JSON string.
 * displayText uses the first non-empty value of content.plain, then text, and falls back to
 * searchText when both are empty or the JSON fails to parse. parseUrlFields reads link details
 * from a metadata object into UrlFields, whose fields mirror the card's isUrl and url fields.
 */
package com.norvonix.android.ui.components

import org.json.JSONObject

/**
 * 卡片 UI 数据封装。
 */
data class ClipboardCardData(
    val id: String,
    val fingerprint: String,
    val renderType: String,
    val renderData: String,
    val searchText: String,
    val sourceApp: String,
    val contentLength: Long?,
    val favorite: Boolean,
    val createdAt: Long,
    /** 是否为 URL 类型（在 renderData.metadata 中解析） */
    val isUrl: Boolean = false,
    /** URL 标题 */
    val urlTitle: String? = null,
    /** URL 域名 */
    val urlDomain: String? = null,
    /** URL 预览图 */
    val urlImage: String? = null,
    /** URL Favicon */
    val urlFavicon: String? = null,
    /** URL 站点名 */
    val urlSiteName: String? = null,
    /** URL 作者 */
    val urlAuthor: String? = null,
) {
    /**
     * 获取展示文本：
     * 1. renderData.content.plain
     * 2. renderData.text
     * 3. searchText
     */
    val displayText: String
        get() {
            // displayText is a computed getter, so renderData is parsed again on every read.
            try {
                val json = JSONObject(renderData)
                val contentObj = json.optJSONObject("content")
                if (contentObj != null) {
                    // optString returns the default for a missing key, so a content object without
                    // plain falls through to text.
                    val plain = contentObj.optString("plain", "")
                    if (plain.isNotEmpty()) return plain
                }
                val text = json.optString("text", "")
                if (text.isNotEmpty()) return text
            } catch (_: Exception) {}
            return searchText
        }

    companion object {
        /**
         * 解析 renderData JSON → URL 字段。
         */
        fun parseUrlFields(renderData: String): UrlFields {
            return try {
                val json = JSONObject(renderData)
                val meta = json.optJSONObject("metadata")
                // Link fields are filled only when metadata exists and its isUrl flag is true;
                // otherwise, as on a parse error, every field keeps its default.
                if (meta == null || !meta.optBoolean("isUrl", false)) {
                    UrlFields()
                } else {
                    UrlFields(
                        isUrl = true,
                        urlTitle = meta.optString("urlTitle", "").ifEmpty { null },
                        urlDomain = meta.optString("urlDomain", "").ifEmpty { null },
                        urlImage = meta.optString("urlImage", "").ifEmpty { null },
                        urlFavicon = meta.optString("urlFavicon", "").ifEmpty { null },
                        urlSiteName = meta.optString("urlSiteName", "").ifEmpty { null },
                        urlAuthor = meta.optString("urlAuthor", "").ifEmpty { null },
                    )
                }
            } catch (_: Exception) {
                UrlFields()
            }
        }
    }

    data class UrlFields(
        val isUrl: Boolean = false,
        val urlTitle: String? = null,
        val urlDomain: String? = null,
        val urlImage: String? = null,
        val urlFavicon: String? = null,
        val urlSiteName: String? = null,
        val urlAuthor: String? = null,
    )
}
