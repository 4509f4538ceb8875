package com.norvonix.shared.db

/**
 * Holds one clipboard_raw_data row: the full text and creation time kept for an item id.
 */
data class Clipboard_raw_data(
    val item_id: String,
    val full_text: String,
    val created_at: Long,
)
