package com.norvonix.android.service

import org.json.JSONObject

object ImageUtils {

    /**
     * Text render data: {"content":{"plain":text}}, plus a "metadata" object (isUrl and the url*
     * fields ClipboardCardData reads) when URL metadata was fetched.
     */
    fun buildTextRenderDataV2(text: String, metadata: UrlUtils.UrlMetadata? = null): String {
        val json = JSONObject().put("content", JSONObject().put("plain", text))
        if (metadata != null) {
            json.put("metadata", JSONObject()
                .put("isUrl", true)
                .put("urlTitle", metadata.title)
                .put("urlDomain", metadata.domain)
                .put("urlImage", metadata.imageUrl)
                .put("urlFavicon", metadata.faviconUrl)
                .put("urlSiteName", metadata.siteName)
                .put("urlAuthor", metadata.author))
        }
        return json.toString()
    }

    /**
     * Image render data: the thumbnail (a file path as thumbnailURL, or an inline data URI as
     * dataURL), the cloud storagePath and the localOriginalPath; null values are left out.
     */
    fun buildImageRenderData(thumbPath: String, storagePath: String?, originalPath: String?): String {
        val json = JSONObject()
        json.put(if (thumbPath.startsWith("data:")) "dataURL" else "thumbnailURL", thumbPath)
        json.put("storagePath", storagePath)
        json.put("localOriginalPath", originalPath)
        return json.toString()
    }
}
