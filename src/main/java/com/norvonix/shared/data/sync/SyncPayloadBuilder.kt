/*
 * Builds kotlinx JsonObject payloads for text, image, file list, favorite and delete sync changes.
 * Each builder fills a map with snake_case keys. Required arguments are always written. Each
 * nullable argument is put only when it is non-null, so an absent optional is left out of the
 * object rather than written as JSON null. The delete payload is an empty object.
 */
package com.norvonix.shared.data.sync

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object SyncPayloadBuilder {
    /** text 类型 payload */
    fun textPayload(
        renderData: String,
        sourceApp: String?,
        contentLength: Int?,
        sourceUrl: String? = null
    ): JsonObject = JsonObject(buildMap<String, JsonElement> {
        // render_data is always present, and the three optional keys follow only for non-null
        // arguments; for example, sourceApp null and contentLength 12 yield just render_data and
        // content_length.
        put("render_data", JsonPrimitive(renderData))
        sourceApp?.let { put("source_app", JsonPrimitive(it)) }
        contentLength?.let { put("content_length", JsonPrimitive(it)) }
        sourceUrl?.let { put("source_url", JsonPrimitive(it)) }
    })

    /** image 类型 payload */
    fun imagePayload(
        thumbnailBase64: String? = null,
        width: Int,
        height: Int,
        format: String = "png",
        originalFileSize: Long? = null,
        sourceApp: String? = null,
        storagePath: String? = null,
        r2FileId: String? = null,
        r2AesKey: String? = null,
        r2Iv: String? = null
    ): JsonObject = JsonObject(buildMap<String, JsonElement> {
        // Width, height and format are always written, and format is "png" when the caller passes
        // none.
        thumbnailBase64?.let { put("thumbnail_base64", JsonPrimitive(it)) }
        put("width", JsonPrimitive(width))
        put("height", JsonPrimitive(height))
        put("format", JsonPrimitive(format))
        originalFileSize?.let { put("original_file_size", JsonPrimitive(it)) }
        sourceApp?.let { put("source_app", JsonPrimitive(it)) }
        storagePath?.let { put("storage_path", JsonPrimitive(it)) }
        // The r2 file id, key and iv are each written independently, so any subset of them can
        // appear.
        r2FileId?.let { put("r2_file_id", JsonPrimitive(it)) }
        r2AesKey?.let { put("r2_aes_key", JsonPrimitive(it)) }
        r2Iv?.let { put("r2_iv", JsonPrimitive(it)) }
    })

    /** file_list 类型 payload */
    fun fileListPayload(
        filesMetadataJson: String,
        totalCount: Int,
        isSingleImage: Boolean = false,
        thumbnailBase64: String? = null,
        sourceApp: String? = null,
        storagePath: String? = null
    ): JsonObject = JsonObject(buildMap<String, JsonElement> {
        // The metadata goes in as one JSON string primitive, not as parsed JSON, so a reader must
        // decode the quoted text again.
        put("files_metadata", JsonPrimitive(filesMetadataJson))
        put("total_count", JsonPrimitive(totalCount))
        put("is_single_image", JsonPrimitive(isSingleImage))
        thumbnailBase64?.let { put("thumbnail_base64", JsonPrimitive(it)) }
        sourceApp?.let { put("source_app", JsonPrimitive(it)) }
        storagePath?.let { put("storage_path", JsonPrimitive(it)) }
    })

    /** 收藏变更 payload */
    fun favoritePayload(favorite: Boolean): JsonObject = JsonObject(buildMap<String, JsonElement> {
        // The flag is written as a JSON boolean, not as a number.
        put("favorite", JsonPrimitive(favorite))
    })

    /** 删除 payload (空) */
    fun deletePayload(): JsonObject = JsonObject(emptyMap())
}
