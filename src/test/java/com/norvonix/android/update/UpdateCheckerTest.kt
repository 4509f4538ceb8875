/*
 * Tests UpdateChecker, UpdateDialog and ApkInstaller against an UpdateStub HTTP server. The server
 * serves release.json and APK files from a temp folder, on the port taken from the update_url
 * string. publish() writes an APK and a release.json naming it, so each call replaces the release
 * the next check sees. The download test takes DownloadManager's part itself: it writes the
 * requested file, marks it successful and broadcasts completion. It then checks that the app
 * starts an install intent whose FileProvider URI serves those bytes. stop() closes the server and
 * deletes the folder after each test.
 */
package com.norvonix.android.update

import android.app.DownloadManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.norvonix.android.R
import com.norvonix.stubs.UpdateStub
import java.io.File
import java.net.URI
import java.net.URL
import kotlin.io.path.createTempDirectory
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import com.norvonix.android.ui.screens.resetFileProviderRoots
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dir = createTempDirectory("release").toFile()
    private val compose = createComposeRule()

    /** The compose rule's host activity is no part of the app's manifest: register it first. */
    @get:Rule val rules: TestRule = RuleChain.outerRule { base, _ ->
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        // Registration happens when the rule is applied, before the test body runs; the statement
        // is returned unchanged.
        base
    }.around(compose)

    private val release = File(dir, "release.json")
    /**
     * These are 9 bytes, the size the provider must later report for the downloaded file.
     */
    private val apk = "apk-bytes".toByteArray()
    /** The stand-in listens on the port of the update_url setting. */
    private val stub = UpdateStub(release, URI(app.getString(R.string.update_url)).port)

    private fun publish(version: String) {
        File(dir, "NorvoNix-$version.apk").writeBytes(apk)
        // checkForUpdate returns the changelog written here, and the download URL points at the
        // apk name written here.
        release.writeText("""{"version":"$version","changelog":"修复若干问题","apk":"NorvoNix-$version.apk"}""")
    }

    @After fun stop() {
        stub.close()
        dir.deleteRecursively()
    }

    @Test fun newerReleaseOnly() = runBlocking {
        assertNull(UpdateChecker.checkForUpdate()) // no release published: code 404, no data
        publish("1.1.0")
        val info = UpdateChecker.checkForUpdate()!!
        assertEquals("1.1.0", info.version)
        assertEquals("修复若干问题", info.changelog)
        // The download URL resolves on the same server to the published APK bytes.
        assertArrayEquals(apk, URL(info.downloadUrl).readBytes())
        publish("1.0.0") // the installed version (manifest versionName)
        assertNull(UpdateChecker.checkForUpdate())
        publish("0.9.12")
        assertNull(UpdateChecker.checkForUpdate())
        publish("1.0.10") // numbers, not text: 1.0.10 is newer than 1.0.0
        assertEquals("1.0.10", UpdateChecker.checkForUpdate()?.version)
        stub.close()
        assertNull(UpdateChecker.checkForUpdate()) // unreachable
    }

    @Test fun mandatoryAndMinimumVersionRules() {
        assertTrue(UpdateChecker.isMandatory(UpdateInfo("1.1.0", isMandatory = true)))
        assertFalse(UpdateChecker.isMandatory(UpdateInfo("1.1.0")))
        // With 1.0.0 installed, a minimum of 1.0.1 lies above it and 1.0.0 does not. With no
        // minimum the result is false.
        assertTrue(UpdateChecker.isBelowMinVersion(UpdateInfo("1.2.0", minVersion = "1.0.1")))
        assertFalse(UpdateChecker.isBelowMinVersion(UpdateInfo("1.2.0", minVersion = "1.0.0")))
        assertFalse(UpdateChecker.isBelowMinVersion(UpdateInfo("1.2.0")))
    }

    @Test fun dialogShowsVersionAndChangelogAndHidesDismissWhenMandatory() {
        // Compose state, so setting it to true recomposes the dialog without setting content
        // again.
        var mandatory by mutableStateOf(false)
        var updates = 0
        var dismissals = 0
        compose.setContent {
            UpdateDialog(UpdateInfo("1.1.0", changelog = "修复若干问题"), mandatory, { updates++ }, { dismissals++ })
        }
        compose.onNodeWithText("发现新版本 v1.1.0").assertExists()
        compose.onNodeWithText("修复若干问题").assertExists()
        compose.onNodeWithText("稍后").performClick()
        assertEquals(1, dismissals)
        mandatory = true
        // Once the update is mandatory, the dismiss button is gone and only the update action
        // remains.
        compose.onNodeWithText("稍后").assertDoesNotExist()
        compose.onNodeWithText("立即更新").performClick()
        assertEquals(1, updates)
    }

    @Test fun downloadApkEnqueuesAndInstallsThroughFileProvider() = runBlocking {
        publish("1.1.0")
        val info = UpdateChecker.checkForUpdate()!!
        // As on a device, the public Download folder lies in external storage.
        File(dir, "storage").toPath().let { ShadowEnvironment.setExternalStorageDirectory(it); ShadowEnvironment.setExternalStoragePublicDirectory(it) }
        // FileProvider has cached roots under the old storage folder; clearing the cache makes it
        // resolve the folder set just above.
        resetFileProviderRoots()
        ApkInstaller.downloadApk(app, info.downloadUrl!!, info.version)

        val dm = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // downloadApk must enqueue exactly one request.
        assertEquals(1, dm.requestCount)
        val id = 0L // the shadow numbers downloads from 0
        val request = shadowOf(dm.getRequest(id))
        assertEquals(info.downloadUrl, request.uri.toString())
        // What DownloadManager does: fetch the file into the destination, then broadcast.
        File(request.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(URL(info.downloadUrl).readBytes())
        request.status = DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // Runs the app's broadcast receiver on the main looper, so the install intent is started
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()

        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The URI names the FileProvider authority, a downloads root and the versioned file name.
        assertEquals(Uri.parse("content://com.norvonix.android.fileprovider/downloads/NorvoNix-1.1.0.apk"), install.data)
        // Without the read grant, the receiving installer could not open the content URI.
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The provider serves the downloaded file.
        app.contentResolver.query(install.data!!, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            // The size column must equal the 9 bytes written, which shows the URI resolves to the
            // downloaded file.
            assertEquals(apk.size.toLong(), it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)))
        }
    }
}
