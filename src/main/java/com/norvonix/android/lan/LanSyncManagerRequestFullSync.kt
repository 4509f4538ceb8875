/*
 * Sends a full_sync_request to one peer, or broadcasts it when no target is given. The request
 * lists every local fingerprint so the peer can leave out items already held here. A missing
 * repository or any exception clears fullSyncInProgress, but only an exception also publishes an
 * error status to the progress flow.
 */
package com.norvonix.android.lan

import android.util.Log
import com.norvonix.android.NorvoNixApplication
import com.norvonix.shared.data.model.LanSyncMessage
import com.norvonix.shared.data.model.LanSyncPayload

/**
 * 请求全量同步
 */
internal suspend fun LanSyncManager.sendFullSyncRequest(
    targetDeviceId: String?,
    syncSinceDays: Int
) {
    try {
        val clipboardRepository = NorvoNixApplication.localClipboardRepository
        // Returns without sending anything or updating progress, but still clears the in-progress
        // flag.
        if (clipboardRepository == null) {
            fullSyncInProgress.set(false)
            return
        }

        // 获取本地已有的指纹列表
        val localFingerprints = clipboardRepository.getAllFingerprints()
        Log.i("NorvoNix.LanSync", "Requesting full sync: targetDevice=$targetDeviceId, sinceDays=$syncSinceDays, local fingerprints=${localFingerprints.size}")

        val message = LanSyncMessage(
            type = "full_sync_request",
            payload = LanSyncPayload(
                deviceId = deviceId,
                sinceDays = syncSinceDays,
                batchSize = 50,  // 分批传输，每批50条
                excludeFingerprints = localFingerprints
            )
        )

        // A null ID and an empty ID both go to the broadcast branch.
        if (!targetDeviceId.isNullOrEmpty()) {
            // 发送给指定设备
            server?.sendTo(targetDeviceId, message)
            Log.i("NorvoNix.LanSync", "Full sync request sent to device: $targetDeviceId")
        } else {
            // broadcast - 仅在必要时使用
            server?.broadcast(message)
            Log.w("NorvoNix.LanSync", "Full sync request broadcasted to all devices (not recommended)")
        }
    } catch (e: Exception) {
        Log.e("NorvoNix.LanSync", "Failed to request full sync: ${e.message}")
        fullSyncInProgress.set(false)
        _fullSyncProgressFlow.value = FullSyncProgress(status = "error", error = e.message)
    }
}
