package com.norvonix.shared.db

/**
 * Holds one clipboard_items row. favorite is stored as a Long, and content_length and deleted_at
 * may be null.
 */
data class Clipboard_items(
    val id: String,
    val fingerprint: String,
    val render_type: String,
    val render_data: String,
    val search_text: String,
    val source_app: String,
    val content_length: Long?,
    val favorite: Long,
    val created_at: Long,
    val updated_at: Long,
    val deleted_at: Long?,
)
