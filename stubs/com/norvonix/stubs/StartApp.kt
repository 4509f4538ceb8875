// The start: brings up the stand-ins on the ports in res/values, then launches the app as Android
// would, under Robolectric (the host here): the Application from the manifest, then MainActivity.
// It writes a screenshot of the first screen to the file in -Dscreenshot (default
// app/target/start-screen.png). -Dskip_pairing=true stores the choice "skip pairing" first, as a
// user who skipped it once would have, so the main screen shows. Not a test: the README's start
// command runs it by name.
package com.norvonix.stubs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.norvonix.android.MainActivity
import com.norvonix.android.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        fun port(setting: Int) = URI(app.getString(setting)).port
        SupabaseStub.shared(port(R.string.supabase_url))
        R2WorkerStub(app.getString(R.string.supabase_anon_key), port(R.string.r2_worker_url)).use {
            UpdateStub(File("../stubs/update/release.json"), port(R.string.update_url)).use {
                NotifyStub(port(R.string.notify_url)).use {
                    if (System.getProperty("skip_pairing") == "true") {
                        app.getSharedPreferences("norvonix_prefs", Context.MODE_PRIVATE).edit().putBoolean("skip_pairing", true).commit()
                    }
                    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
                    // Lets the first frame and the update check on resume finish.
                    repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(50) }
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    val file = File(System.getProperty("screenshot") ?: "target/start-screen.png").absoluteFile
                    file.parentFile.mkdirs()
                    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("NorvoNix started; first screen written to $file")
                }
            }
        }
    }
}
