package com.norvonix.android.lan

/**
 * Full sync progress state.
 */
data class FullSyncProgress(
    val status: String,
    val currentPage: Int = 0,
    val totalPages: Int = 0,
    val totalItems: Int = 0,
    val skippedDuplicates: Int = 0,
    val error: String? = null,
    // Image transfer progress
    val imageReceived: Int = 0,
    val imageTotalExpected: Int = 0,
    val imageSaved: Int = 0,
    val imageSaveTotal: Int = 0
)
