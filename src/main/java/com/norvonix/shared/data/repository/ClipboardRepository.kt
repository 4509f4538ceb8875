/*
 * Declares suspend operations to save clipboard content, look up an item by id or by fingerprint,
 * and delete one; each returns its outcome wrapped in DataResult.
 */
package com.norvonix.shared.data.repository

import com.norvonix.shared.data.model.ClipboardItem

interface ClipboardRepository {
    suspend fun save(
        content: String,
        sourceApp: String? = null,
    ): DataResult<Unit>

    suspend fun getById(id: String): DataResult<ClipboardItem?>

    suspend fun findByFingerprint(fingerprint: String): DataResult<ClipboardItem?>

    suspend fun delete(id: String): DataResult<Unit>
}
