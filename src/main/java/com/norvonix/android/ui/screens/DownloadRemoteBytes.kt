/*
 * Downloads a remote file through the app-wide upload client, passing the R2Info file id, key and
 * IV with the current pair id.
 */
package com.norvonix.android.ui.screens

import com.norvonix.android.NorvoNixApplication

internal suspend fun downloadRemoteBytes(r2Info: R2Info): ByteArray? {
    val r2UploadClient = NorvoNixApplication.r2UploadClient
    val pairId = NorvoNixApplication.syncService.pairId
    // Returns null without any request while either the client or the pair id is missing.
    if (r2UploadClient == null || pairId == null) return null
    return r2UploadClient.downloadEncrypted(
        r2Info.fileId,
        r2Info.aesKey,
        r2Info.iv,
        pairId
    )
}
