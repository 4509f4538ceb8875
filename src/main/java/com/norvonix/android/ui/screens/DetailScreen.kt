package com.norvonix.android.ui.screens

import com.norvonix.android.NorvoNixApplication
import com.norvonix.android.ui.components.ClipboardCardData

/**
 * Runs even when data is null, so the screen still closes and onDeleted still receives itemId.
 */
private suspend fun deleteClipboardItem(
    data: ClipboardCardData?,
    onDeleted: (String) -> Unit,
    itemId: String,
    onBack: () -> Unit,
    isDeleted: androidx.compose.runtime.MutableState<Boolean>,
    item: androidx.compose.runtime.MutableState<ClipboardCardData?>
) {
    if (data != null) {
        val now = System.currentTimeMillis()
        // The local delete is keyed by id, but the sync push uses the fingerprint.
        NorvoNixApplication.localClipboardRepository?.softDeleteById(data.id, now)
        try {
            NorvoNixApplication.syncService.pushClipboardDelete(data.fingerprint)
        } catch (_: Exception) {
            // Sync failures are ignored; the local deletion stands.
        }
    }
    isDeleted.value = true
    item.value = null
    onDeleted(itemId)
    onBack()
}
