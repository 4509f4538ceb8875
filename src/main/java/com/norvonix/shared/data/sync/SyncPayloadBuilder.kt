package com.norvonix.shared.data.sync

import w5.n_2
import w5.o_2
import w5.t_2
import w5.z_2

object SyncPayloadBuilder {
    /** text 类型 payload */
    fun textPayload(
        renderData: String,
        sourceApp: String?,
        contentLength: Int?,
        sourceUrl: String? = null
    ): z_2 = z_2(buildMap<String, n_2> {
        // render_data is always written. The optional fields below are left out of the map when
        // null, not stored as null.
        put("render_data", o_2.b(renderData))
        sourceApp?.let { put("source_app", o_2.b(it)) }
        contentLength?.let { put("content_length", o_2.a(it)) }
        sourceUrl?.let { put("source_url", o_2.b(it)) }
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
    ): z_2 = z_2(buildMap<String, n_2> {
        // width, height and format are always present. Every other image field is added only when
        // non-null.
        thumbnailBase64?.let { put("thumbnail_base64", o_2.b(it)) }
        put("width", o_2.a(width))
        put("height", o_2.a(height))
        put("format", o_2.b(format))
        originalFileSize?.let { put("original_file_size", o_2.a(it)) }
        sourceApp?.let { put("source_app", o_2.b(it)) }
        storagePath?.let { put("storage_path", o_2.b(it)) }
        r2FileId?.let { put("r2_file_id", o_2.b(it)) }
        // Key and IV are separate optional entries, and nothing here requires them to be given
        // together.
        r2AesKey?.let { put("r2_aes_key", o_2.b(it)) }
        r2Iv?.let { put("r2_iv", o_2.b(it)) }
    })

    /** file_list 类型 payload */
    fun fileListPayload(
        filesMetadataJson: String,
        totalCount: Int,
        isSingleImage: Boolean = false,
        thumbnailBase64: String? = null,
        sourceApp: String? = null,
        storagePath: String? = null
    ): z_2 = z_2(buildMap<String, n_2> {
        put("files_metadata", o_2.b(filesMetadataJson))
        put("total_count", o_2.a(totalCount))
        // is_single_image is always written, so a false value is sent explicitly.
        put("is_single_image", t_2(isSingleImage, false, null))
        thumbnailBase64?.let { put("thumbnail_base64", o_2.b(it)) }
        sourceApp?.let { put("source_app", o_2.b(it)) }
        storagePath?.let { put("storage_path", o_2.b(it)) }
    })

    /** 收藏变更 payload */
    fun favoritePayload(favorite: Boolean): z_2 = z_2(buildMap<String, n_2> {
        // favorite is always written, whether it is true or false.
        put("favorite", t_2(favorite, false, null))
    })

    /** 删除 payload (空) */
    fun deletePayload(): z_2 = z_2(emptyMap())
}
