/*
 * After a network loss, waits a second and then stops LAN sync if no local network remains.
 */
package com.norvonix.android.lan

import android.util.Log
import kotlinx.coroutines.delay

/**
 * 网络丢失后检查是否仍在本地网络
 */
internal suspend fun LanSyncManager.checkLocalNetworkAfterLost() {
    delay(1000) // 延迟1秒
    // isRunning is read after the delay, so a stop that happened during the wait skips
    // stopInternal.
    if (isRunning && !isOnLocalNetwork()) {
        Log.i("NorvoNix.LanSync", "No local network available, stopping LAN sync")
        stopInternal()
    } else {
        Log.d("NorvoNix.LanSync", "Hotspot still active, keeping LAN sync running")
    }
}
