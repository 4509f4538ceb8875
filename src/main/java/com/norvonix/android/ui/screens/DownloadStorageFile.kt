/*
 * Fetches a stored file's bytes through the app-wide storage repository, keyed by its storage
 * path.
 */
package com.norvonix.android.ui.screens

import com.norvonix.android.NorvoNixApplication

internal suspend fun downloadStorageFile(storagePath: String): ByteArray {
    return NorvoNixApplication.storageRepository.downloadFile(storagePath)
}
