/*
 * Checks NotifyWorker's ping against the endpoint named by the notify_url resource. A SyncService
 * delete push should reach a NotifyStub listening on that URL's port, carrying the pair id. A ping
 * with nothing listening should leave exactly one failure line under the NorvoNix.Notify tag.
 */
package com.norvonix.android.sync

import com.norvonix.android.R
import com.norvonix.shared.data.sync.SyncService
import com.norvonix.shared.data.useCloudStandIn
import com.norvonix.stubs.NotifyStub
import java.net.URI
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NotifyWorkerTest {
    /** The port of the notify_url setting, where the stand-in listens. */
    private val port = URI(RuntimeEnvironment.getApplication().getString(R.string.notify_url)).port

    @Test fun aCloudPushPingsTheNotifyEndpoint() = runBlocking {
        useCloudStandIn()
        NotifyStub(port).use { stub ->
            SyncService("phone", this, {}).apply { pairId = "pair-1" }.pushClipboardDelete("fp")
            assertEquals(listOf("pair-1"), stub.pings)
        }
    }

    @Test fun unreachableNotifyUrlIsOnlyLogged() = runBlocking {
        // No stub is started, so the call must return normally and its failure must show only in
        // the log, matched by message prefix.
        NotifyWorker.ping("pair-1")
        assertEquals(1, ShadowLog.getLogsForTag("NorvoNix.Notify").count { it.msg.startsWith("notify_remote 失败") })
    }
}
