/*
 * Per-item sync record; new entries start pending with zero retries and no remote timestamp.
 */
package com.norvonix.shared.data.model

data class LocalSyncState(
    val itemId: String,
    val syncStatus: SyncStatus = SyncStatus.PENDING,
    val localUpdatedAt: Long,
    val remoteUpdatedAt: Long? = null,
    val retryCount: Int = 0,
)
