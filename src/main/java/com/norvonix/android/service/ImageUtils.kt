package com.norvonix.android.service

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.util.Log
import java.io.ByteArrayOutputStream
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

    private const val TAG = "NorvoNix.ImageUtils"
    private const val THUMBNAIL_MAX_SIDE = 400
    private const val THUMBNAIL_JPEG_QUALITY = 80
    private const val MAX_BITMAP_SIDE = 4096

    /**
     * The bytes that stand for the image everywhere (fingerprint, LAN, R2, local original) and
     * their format. A PNG or JPEG source is kept byte for byte; anything else, or no readable
     * source, is the bitmap encoded as PNG.
     */
    fun getImageBytes(bitmap: Bitmap, contentResolver: ContentResolver, uri: Uri?): Pair<ByteArray, String> {
        if (uri != null) {
            try {
                val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() }
                val format = bytes?.let { formatOf(it) }
                if (bytes != null && format != null) return bytes to format
            } catch (e: Exception) {
                Log.w(TAG, "Could not read original bytes of $uri: ${e.message}")
            }
        }
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray() to "png"
    }

    /** "png" or "jpeg" by the file's signature, else null. */
    private fun formatOf(bytes: ByteArray): String? = when {
        bytes.size > 8 && bytes[0] == 0x89.toByte() && bytes[1] == 'P'.code.toByte() &&
            bytes[2] == 'N'.code.toByte() && bytes[3] == 'G'.code.toByte() -> "png"
        bytes.size > 3 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() && bytes[2] == 0xFF.toByte() -> "jpeg"
        else -> null
    }

    /**
     * A JPEG data URI of the image scaled to fit THUMBNAIL_MAX_SIDE, keeping its aspect ratio.
     */
    fun generateThumbnailBase64(bitmap: Bitmap, width: Int, height: Int): String {
        val scale = minOf(1f, THUMBNAIL_MAX_SIDE.toFloat() / maxOf(width, height, 1))
        val thumb = Bitmap.createScaledBitmap(
            bitmap, maxOf(1, (width * scale).toInt()), maxOf(1, (height * scale).toInt()), true
        )
        val out = ByteArrayOutputStream()
        thumb.compress(Bitmap.CompressFormat.JPEG, THUMBNAIL_JPEG_QUALITY, out)
        return "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    fun loadBitmapFromContentUri(contentResolver: ContentResolver, uri: Uri): Bitmap? {
        return try {
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            Log.w(TAG, "Could not load bitmap from $uri: ${e.message}")
            null
        }
    }

    /** Scales the bitmap down so neither side passes MAX_BITMAP_SIDE; a smaller one is returned as is. */
    fun ensureSafeSize(bitmap: Bitmap): Bitmap {
        val longest = maxOf(bitmap.width, bitmap.height)
        if (longest <= MAX_BITMAP_SIDE) return bitmap
        val scale = MAX_BITMAP_SIDE.toFloat() / longest
        return Bitmap.createScaledBitmap(
            bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true
        )
    }
}
