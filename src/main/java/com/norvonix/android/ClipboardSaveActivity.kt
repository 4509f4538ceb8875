/*
 * Reads the clipboard from a short-lived activity, hands the result to a bound foreground service
 * to save, and then closes itself. Saving needs two asynchronous events: the service connection
 * delivering its binder, and the window gaining focus, which triggers the clipboard read. Both
 * events call tryAutoSave, which goes ahead only when clipboardData and clipboardService are both
 * set, so in the usual case whichever event arrives second performs the save. Clipboard content is
 * taken as an image from the clip's URI, else as plain text, else as coerced text.
 */
package com.norvonix.android

import android.Manifest
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.MediaStore
import android.util.Log
import androidx.activity.ComponentActivity
import com.norvonix.android.service.ClipboardForegroundService

/**
 * Activity that reads the clipboard once it has window focus.
 *
 * Flow:
 * 1. Starts and binds ClipboardForegroundService
 * 2. Reads clipboard when the window gains focus
 * 3. Passes content to ClipboardForegroundService
 * 4. Finishes after a short delay
 */
class ClipboardSaveActivity : ComponentActivity() {

    /**
     * Result of readClipboard; Image keeps the source URI next to the decoded bitmap and passes
     * both to the service.
     */
    sealed class ClipboardData {
        data class Text(val text: String) : ClipboardData()
        data class Image(val bitmap: Bitmap, val uri: Uri?) : ClipboardData()
    }

    /**
     * Set on the first focus gain so that later refocusing, for example after a system dialog,
     * does not read or save a second time.
     */
    private var hasProcessed = false
    private var clipboardData: ClipboardData? = null
    private var clipboardService: ClipboardForegroundService? = null
    /**
     * Set from bindService's return value in onCreate, not only on connection, so onDestroy can
     * unbind a binding that never connected.
     */
    private var serviceBound = false

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The safe cast yields null for a binder that is not a LocalBinder, and tryAutoSave
            // then stops at its service check.
            clipboardService = (service as? ClipboardForegroundService.LocalBinder)?.getService()
            serviceBound = true
            Log.d(TAG, "Service bound")
            // Once service is bound, try auto-save (works once the clipboard has been read)
            tryAutoSave()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            clipboardService = null
            serviceBound = false
        }
    }

    companion object {
        private const val TAG = "NorvoNix.SaveActivity"
    }

    /**
     * Tries three decoders in turn, logging each failure and moving on, and returns null only when
     * all three fail.
     */
    private fun loadBitmapFromUri(uri: Uri): Bitmap? {
        // Try ImageDecoder.decodeBitmap first (API 28+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                val source = ImageDecoder.createSource(contentResolver, uri)
                return ImageDecoder.decodeBitmap(source) { decoder, _, _ ->
                    decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
                    decoder.isMutableRequired = true
                }
            } catch (e: Exception) {
                Log.w(TAG, "ImageDecoder failed for $uri: ${e.message}")
            }
        }
        // Fallback: legacy MediaStore.getBitmap
        try {
            @Suppress("DEPRECATION")
            return MediaStore.Images.Media.getBitmap(contentResolver, uri)
        } catch (e: Exception) {
            Log.w(TAG, "MediaStore.getBitmap failed for $uri: ${e.message}")
        }
        // Last resort: open input stream and decode manually
        try {
            val input = contentResolver.openInputStream(uri)
            if (input != null) {
                // decodeStream returns null for undecodable data instead of throwing, hence the
                // null check below.
                val bitmap = BitmapFactory.decodeStream(input)
                input.close()
                if (bitmap != null) {
                    Log.i(TAG, "Loaded bitmap via openInputStream: ${bitmap.width}x${bitmap.height}")
                    return bitmap
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "openInputStream failed for $uri: ${e.message}")
        }
        Log.e(TAG, "All bitmap loading methods failed for $uri")
        return null
    }

    private fun readClipboard(): ClipboardData? {
        try {
            val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = clipboardManager.primaryClip
            if (clipData == null) {
                Log.w(TAG, "Clipboard empty (no primaryClip)")
                return null
            }
            if (clipData.itemCount == 0) {
                Log.w(TAG, "Clipboard empty (0 items)")
                return null
            }
            // Only the first item is used; any further items in the clip are ignored.
            val item = clipData.getItemAt(0)

            // Diagnostic: log what's actually in the clip
            val mimeTypes = clipData.description?.let { desc ->
                (0 until desc.mimeTypeCount).map { desc.getMimeType(it) }
            } ?: emptyList()
            Log.i(TAG, "📋 Clipboard diagnosis: itemCount=${clipData.itemCount}, mimeTypes=$mimeTypes, " +
                "hasUri=${item.uri != null}, uri=${item.uri}, " +
                "hasText=${item.text != null}, textLen=${item.text?.length ?: 0}, " +
                "hasIntent=${item.intent != null}")

            // Try URI first (images)
            if (clipData.description?.hasMimeType(ClipDescription.MIMETYPE_TEXT_URILIST) == true ||
                clipData.description?.hasMimeType("image/*") == true) {

                item.uri?.let { uri ->
                    // Log URI details for diagnosis
                    val hasPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                    } else {
                        checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    }
                    Log.i(TAG, "🔑 Permission check: hasMediaPerm=$hasPermission, uri=$uri")

                    val bitmap = loadBitmapFromUri(uri)
                    if (bitmap != null) {
                        Log.i(TAG, "Read clipboard image: ${bitmap.width}x${bitmap.height} from $uri")
                        return ClipboardData.Image(bitmap, uri)
                    }
                }
            }

            // Try text
            item.text?.toString()?.let {
                // Blank text is treated as no content, so a clip holding only whitespace falls
                // through to coerceToText.
                if (it.isNotBlank()) {
                    Log.i(TAG, "Read clipboard text (${it.length} chars)")
                    return ClipboardData.Text(it)
                }
            }

            // Try coerceToText
            item.coerceToText(this)?.toString()?.let {
                if (it.isNotBlank()) {
                    Log.i(TAG, "Read clipboard coerced text (${it.length} chars)")
                    return ClipboardData.Text(it)
                }
            }

            Log.w(TAG, "Clipboard has no readable content")
        } catch (e: Exception) {
            Log.w(TAG, "Failed to read clipboard: ${e.message}")
        }
        return null
    }

    private fun tryAutoSave() {
        val data = clipboardData ?: return
        val service = clipboardService ?: return

        Log.d(TAG, "Auto-saving and closing")

        // The when is exhaustive over the sealed class, so adding a variant requires handling it
        // here.
        when (data) {
            is ClipboardData.Text -> service.saveClipboardContent(data.text)
            is ClipboardData.Image -> service.saveClipboardImage(data.bitmap, data.uri)
        }

        // Close after a short delay
        window.decorView.postDelayed({
            finish()
            // The zero transition arguments suppress the exit animation so the activity closes
            // without a visible effect.
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }, 3000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d(TAG, "onCreate")

        // Start foreground service
        ClipboardForegroundService.start(this)

        // Bind to service
        val intent = Intent(this, ClipboardForegroundService::class.java)
        // bindService returns false when the service cannot be bound; serviceConnection then never
        // fires and nothing is saved.
        serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        // unbindService is called only when the bind was made, connected yet or not, and the reset
        // keeps it to a single call.
        if (serviceBound) {
            unbindService(serviceConnection)
            serviceBound = false
        }
        super.onDestroy()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The read waits for focus because recent Android versions refuse clipboard access to an
        // app whose window is not focused.
        if (hasFocus && !hasProcessed) {
            hasProcessed = true
            // Read clipboard (we have focus now)
            clipboardData = readClipboard()
            // Nothing to save: close at once instead of staying as an invisible window
            if (clipboardData == null) finish()

            // Auto-save - no dialog, just save immediately
            tryAutoSave()
        }
    }
}
