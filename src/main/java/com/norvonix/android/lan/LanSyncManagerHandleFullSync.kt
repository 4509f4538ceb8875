/*
 * Passes a full-sync message and its gzip bytes unchanged to handleFullSyncGzipData.
 */
package com.norvonix.android.lan

import com.norvonix.shared.data.model.LanSyncMessage

/**
 * 处理全量同步的 gzip 数据
 */
internal suspend fun LanSyncManager.handleFullSyncMessage(
    message: LanSyncMessage,
    gzipData: ByteArray,
    fromDeviceId: String
) {
    handleFullSyncGzipData(message, gzipData, fromDeviceId)
}
