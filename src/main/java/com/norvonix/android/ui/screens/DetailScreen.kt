/*
 * Shows one clipboard item in full and carries out the actions on it. DetailScreen keeps the
 * screen's state in remembered holders (item, fullText, isDeleted and the sheet and dialog flags)
 * and passes those same holders to the top bar class, the bottom sheet and the delete dialog,
 * which change the screen by writing to them. The body picks a renderer per item: a WebView for
 * links, an image with a zoomable full-screen viewer, a file row, or selectable text. Deleting
 * writes locally, then tries sync, then leaves the screen.
 */
package com.norvonix.android.ui.screens

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.FileProvider
import coil.compose.AsyncImage
import com.norvonix.android.NorvoNixApplication
import com.norvonix.android.ui.components.ClipboardCardData
import com.norvonix.android.ui.components.extractFileName
import com.norvonix.android.ui.components.formatFileSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File

/**
 * Deletes locally first, then tries to tell the sync service, and in every case marks the screen
 * deleted and navigates back. The local delete goes by data.id, the sync push by data.fingerprint.
 * With null data nothing is written or pushed, yet the screen still reports itemId as deleted and
 * returns.
 */
private suspend fun deleteClipboardItem(
    data: ClipboardCardData?,
    onDeleted: (String) -> Unit,
    itemId: String,
    onBack: () -> Unit,
    isDeleted: MutableState<Boolean>,
    item: MutableState<ClipboardCardData?>
) {
    if (data != null) {
        val now = System.currentTimeMillis()
        // With no repository the local step is skipped, but the sync push below still runs.
        NorvoNixApplication.localClipboardRepository?.softDeleteById(data.id, now)
        try {
            NorvoNixApplication.syncService.pushClipboardDelete(data.fingerprint)
        } catch (_: Exception) {
            // Sync failures are ignored; the local deletion stands.
        }
    }
    // Once isDeleted is true the LaunchedEffect in DetailScreen skips loading, so item stays null;
    // clearing it empties the body and hides the top bar's actions.
    isDeleted.value = true
    item.value = null
    // onDeleted gets the screen's itemId, not data.id, and runs before onBack.
    onDeleted(itemId)
    onBack()
}

/**
 * One clipboard item: the top bar (copy, favorite, more), the body for its type, the bottom sheet
 * of actions and the delete confirmation. An unknown id leaves item null, so only the back button
 * shows.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DetailScreen(
    itemId: String,
    onBack: () -> Unit,
    onDeleted: (String) -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // item and fullText start null and are handed to loadDetailItem with itemId; every child below
    // reads and writes these same holders.
    val item = remember { mutableStateOf<ClipboardCardData?>(null) }
    // When non-null, fullText takes the place of displayText for the text body, the link address
    // and the copy action.
    val fullText = remember { mutableStateOf<String?>(null) }
    val isDeleted = remember { mutableStateOf(false) }
    val showBottomSheet = remember { mutableStateOf(false) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    // Lets WebContent's back handler and its disposer reach the WebView that createWebView builds.
    val webViewRef = remember { mutableStateOf<WebView?>(null) }

    LaunchedEffect(itemId) {
        // A deleted item is not loaded again.
        if (!isDeleted.value) loadDetailItem(itemId, fullText, item)
    }

    // Keyed only on onBack, context and scope; the state holders are the same objects for the
    // screen's life, and the bar reads item.value inside invoke, so it redraws when the item
    // arrives without being rebuilt.
    val topBar = remember(onBack, context, scope) {
        DetailScreenContent(item, onBack, context, scope, fullText, showBottomSheet)
    }
    // The bar has no insets or background of its own, so it sits in a plain Column above the body
    // (in a Scaffold's sub-composed slot its actions were seen to miss the item's arrival).
    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        topBar()
        Box(modifier = Modifier.fillMaxSize()) {
            val data = item.value
            // Links show the page itself; the other types follow renderType, text being the rest.
            when {
                data == null -> Unit
                // isUrl is tested before renderType, so a link shows as a page whatever its render
                // type; surrounding whitespace is trimmed before the URL is loaded.
                data.isUrl -> WebContent((fullText.value ?: data.displayText).trim(), webViewRef)
                data.renderType == "image-preview" -> ImageContent(data)
                data.renderType == "file-list-preview" -> FileContent(data)
                else -> TextContent(data, fullText.value)
            }
        }
    }

    if (showBottomSheet.value) {
        // Dismissing the sheet only clears showBottomSheet; the sheet content is also given the
        // delete dialog's flag.
        ModalBottomSheet(onDismissRequest = { showBottomSheet.value = false }) {
            DetailBottomSheetContent(item.value, context, scope, showBottomSheet, fullText, showDeleteConfirm)
        }
    }

    if (showDeleteConfirm.value) {
        // remember sits inside the if, so the button object is made afresh each time the dialog
        // opens.
        val dismissButton = remember { DeleteConfirmContent(showDeleteConfirm) }
        // Confirm hides the dialog first, then runs deleteClipboardItem in the screen's coroutine
        // scope with item.value as it is when the coroutine starts.
        AlertDialog(
            onDismissRequest = { showDeleteConfirm.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDeleteConfirm.value = false
                        scope.launch { deleteClipboardItem(item.value, onDeleted, itemId, onBack, isDeleted, item) }
                    },
                    content = DetailScreenSingletons.deleteLabel,
                )
            },
            dismissButton = { dismissButton() },
            title = DetailScreenSingletons.deleteConfirmTitle,
            text = DetailScreenSingletons.deleteConfirmText,
        )
    }
}

/** The full text, selectable, scrolling when long; displayText stands in until it is loaded. */
@Composable
internal fun TextContent(data: ClipboardCardData, fullText: String? = null) {
    // verticalScroll comes before padding, so the 16dp inset lies inside the scrolling area and
    // scrolls with the text.
    SelectionContainer {
        Text(
            text = fullText ?: data.displayText,
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/** A file entry: its name and size. */
@Composable
internal fun FileContent(data: ClipboardCardData) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.Description, null, Modifier.size(40.dp), tint = MaterialTheme.colorScheme.secondary)
        Column {
            Text(
                extractFileName(data.renderData, data.displayText),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyLarge,
            )
            // The size line is left out when the length is unknown, zero or negative.
            if (data.contentLength != null && data.contentLength > 0L) {
                Text(
                    formatFileSize(data.contentLength),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

/**
 * The image: the original when one can be had (see [loadOriginalBitmap]), else the thumbnail. A
 * tap opens it full screen.
 */
@Composable
internal fun ImageContent(data: ClipboardCardData) {
    // original and isLoadingOriginal are keyed on the fingerprint, so a different image starts
    // again with no bitmap and the spinner on; showFullscreen is not keyed.
    val original = remember(data.fingerprint) { mutableStateOf<Bitmap?>(null) }
    val isLoadingOriginal = remember(data.fingerprint) { mutableStateOf(true) }
    val showFullscreen = remember { mutableStateOf(false) }
    // The spinner stops whether or not an original was found; a null result leaves the thumbnail
    // in place.
    LaunchedEffect(data.fingerprint) {
        original.value = withContext(Dispatchers.IO) { loadOriginalBitmap(data) }
        isLoadingOriginal.value = false
    }
    val thumbnail = imageThumbnail(data.renderData)
    val bitmap = original.value
    Box(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        contentAlignment = Alignment.TopCenter,
    ) {
        val imageModifier = Modifier.fillMaxWidth().clickable { showFullscreen.value = true }
        // A loaded original replaces the thumbnail; with neither, only the spinner shows while
        // loading and then nothing.
        if (bitmap != null) {
            Image(bitmap.asImageBitmap(), "图片", imageModifier, contentScale = ContentScale.FillWidth)
        } else if (thumbnail != null) {
            // A value starting with '/' is a local path and goes to Coil as a File; anything else,
            // such as a remote or data URL, goes as a string.
            AsyncImage(model = if (thumbnail.startsWith("/")) File(thumbnail) else thumbnail, contentDescription = "图片", modifier = imageModifier, contentScale = ContentScale.FillWidth)
        }
        if (isLoadingOriginal.value) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = MaterialTheme.colorScheme.primary)
        }
    }
    // The full-screen viewer makes the same choice as the inline image, so it shows the original
    // once that has loaded.
    if (showFullscreen.value) {
        if (bitmap != null) {
            FullscreenBitmapViewer(bitmap) { showFullscreen.value = false }
        } else if (thumbnail != null) {
            FullscreenImageViewer(thumbnail) { showFullscreen.value = false }
        }
    }
}

/** The thumbnail the list shows: a file path, or a URL (remote or data). */
private fun imageThumbnail(renderData: String): String? = try {
    val json = JSONObject(renderData)
    // optString gives the empty default for a missing key and each ifEmpty falls to the next:
    // thumbnailURL, then dataURL, then null. For {"dataURL":"x"} the result is "x"; malformed JSON
    // gives null.
    json.optString("thumbnailURL", "").ifEmpty { json.optString("dataURL", "") }.ifEmpty { null }
} catch (_: Exception) {
    null
}

/** Where an original sits in the R2 bucket, and the key and IV it was encrypted with. */
internal data class R2Info(val fileId: String, val aesKey: String, val iv: String)

/**
 * The original image, from the first place that has it: the local file the render data names,
 * the original cache, the R2 bucket, Supabase Storage. A downloaded original is kept in the cache.
 */
internal suspend fun loadOriginalBitmap(data: ClipboardCardData): Bitmap? {
    /**
     * Unparsable renderData becomes an empty object, so every key reads as empty and only the
     * cache lookup can still find an original.
     */
    val json = try { JSONObject(data.renderData) } catch (_: Exception) { JSONObject() }
    val localOriginalPath = json.optString("localOriginalPath", "")
    /**
     * let is inline, so return here leaves loadOriginalBitmap itself; a decode that fails falls
     * through to the next source.
     */
    if (localOriginalPath.isNotEmpty()) loadLocalBitmap(localOriginalPath)?.let { return it }
    findCachedPath(data)?.let { path -> decodeCachedBitmap(path)?.let { return it } }
    val r2Info = R2Info(json.optString("r2FileId", ""), json.optString("r2AesKey", ""), json.optString("r2Iv", ""))
    /**
     * The bucket is tried only when id, key and IV are all present.
     */
    if (r2Info.fileId.isNotEmpty() && r2Info.aesKey.isNotEmpty() && r2Info.iv.isNotEmpty()) {
        // Bytes are cached only after they decode as an image; bytes that do not decode fall
        // through to the storage path.
        downloadRemoteBytes(r2Info)?.let { bytes ->
            decodeImageBytes(bytes)?.let { saveImageBytes(data, bytes); return it }
        }
    }
    val storagePath = json.optString("storagePath", "")
    if (storagePath.isNotEmpty()) {
        val bytes = try { downloadStorageFile(storagePath) } catch (_: Exception) { null }
        if (bytes != null) decodeImageBytes(bytes)?.let { saveImageWithExtension(storagePath, data, bytes); return it }
    }
    return null
}

/**
 * Shares the item's image file: the original when it is cached, else the thumbnail file. Nothing
 * happens when neither is on disk.
 */
internal suspend fun shareImage(context: Context, data: ClipboardCardData) {
    // File(it).exists() is false for remote and data URLs, so those thumbnails count as not on
    // disk.
    val path = findCachedPath(data)
        ?: imageThumbnail(data.renderData)?.takeIf { File(it).exists() }
        ?: return
    // getUriForFile throws unless the file lies under the paths configured for this authority.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", File(path))
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "image/*"
        putExtra(Intent.EXTRA_STREAM, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(Intent.createChooser(intent, "分享"))
}

/** A link's page in a WebView; back goes back in the page's history while it has one. */
@Composable
internal fun WebContent(url: String, webViewRef: MutableState<WebView?>) {
    // Both flags are keyed on url, so a new address starts loading again with no error.
    val isLoading = remember(url) { mutableStateOf(true) }
    val loadError = remember(url) { mutableStateOf(false) }
    // The returned WebViewDisposer runs when url changes or WebContent leaves composition,
    // destroying the current WebView and clearing the ref.
    DisposableEffect(url) { disposeWebContent(webViewRef, this) }
    BackHandler(enabled = webViewRef.value?.canGoBack() == true) { webViewRef.value?.goBack() }
    Box(modifier = Modifier.fillMaxSize()) {
        // A main-frame error replaces the WebView with a message; the progress bar still follows
        // isLoading.
        if (loadError.value) {
            Text(
                "页面加载失败",
                modifier = Modifier.align(Alignment.Center),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            AndroidView(
                factory = { ctx -> createWebView(webViewRef, url, isLoading, loadError, ctx) },
                modifier = Modifier.fillMaxSize(),
            )
        }
        if (isLoading.value) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
    }
}

/**
 * Builds the WebView for WebContent with JavaScript on and a WebContentClient that reports into
 * the two flags, loads the url at once and publishes the view in webViewRef. The client is set
 * before loadUrl so the first page's finish and error callbacks reach the flags.
 */
internal fun createWebView(
    webViewRef: MutableState<WebView?>,
    url: String,
    isLoading: MutableState<Boolean>,
    loadError: MutableState<Boolean>,
    context: Context,
): WebView = WebView(context).apply {
    settings.javaScriptEnabled = true
    webViewClient = WebContentClient(isLoading, loadError)
    loadUrl(url)
    webViewRef.value = this
}

internal fun disposeWebContent(webViewRef: MutableState<WebView?>, scope: DisposableEffectScope): DisposableEffectResult =
    WebViewDisposer(webViewRef)

/** The original bitmap full screen: pinch and pan, double tap zooms, a tap or the button closes. */
@Composable
fun FullscreenBitmapViewer(bitmap: Bitmap, onDismiss: () -> Unit) {
    // Scale and offset live only while the dialog is shown, so each opening starts at 1x and
    // centred.
    val scale = remember { mutableFloatStateOf(1f) }
    val offset = remember { mutableStateOf(Offset.Zero) }
    // usePlatformDefaultWidth = false lets the dialog span the full screen width instead of the
    // platform's dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
            Image(
                bitmap.asImageBitmap(),
                "图片",
                modifier = Modifier.fillMaxSize().zoomable(scale, offset, onDismiss),
                contentScale = ContentScale.Fit,
            )
            IconButton(
                onClick = onDismiss,
                modifier = Modifier.align(Alignment.TopEnd).padding(16.dp).background(Color.White.copy(alpha = 0.7f), CircleShape),
                content = DetailScreenSingletons.bitmapViewerCloseIcon,
            )
        }
    }
}

/** A picture by URL (the thumbnail) full screen, with the same gestures as the bitmap viewer. */
@Composable
fun FullscreenImageViewer(url: String, onDismiss: () -> Unit) {
    val scale = remember { mutableFloatStateOf(1f) }
    val offset = remember { mutableStateOf(Offset.Zero) }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
            AsyncImage(
                model = if (url.startsWith("/")) File(url) else url,
                contentDescription = "图片",
                modifier = Modifier.fillMaxSize().zoomable(scale, offset, onDismiss),
                contentScale = ContentScale.Fit,
            )
            IconButton(
                onClick = onDismiss,
                modifier = Modifier.align(Alignment.TopEnd).padding(16.dp).background(Color.White.copy(alpha = 0.7f), CircleShape),
                content = DetailScreenSingletons.imageViewerCloseIcon,
            )
        }
    }
}

/**
 * Pinch and pan go through one pointerInput and taps through another; graphicsLayer reads scale
 * and offset inside its block, so each gesture update changes the drawn transform. Because
 * onDoubleTap is set, a single tap dismisses only after the double-tap timeout has passed.
 */
private fun Modifier.zoomable(scale: MutableFloatState, offset: MutableState<Offset>, onDismiss: () -> Unit): Modifier =
    pointerInput(Unit) {
        detectTransformGestures { centroid, pan, zoom, rotation -> transformGesture(scale, offset, centroid, pan, zoom, rotation) }
    }.pointerInput(Unit) {
        detectTapGestures(onDoubleTap = { toggleZoom(scale, offset) }, onTap = { onDismiss() })
    }.graphicsLayer { applyZoomAndOffset(scale, offset, this) }

/** Pinch scales between 1x and 5x; the picture pans only while zoomed in. */
@OptIn(ExperimentalStdlibApi::class)
@JvmExposeBoxed
fun transformGesture(scale: MutableFloatState, offset: MutableState<Offset>, centroid: Offset, pan: Offset, zoom: Float, rotation: Float) {
    // At 4x a pinch of zoom 1.5 gives 6, clamped to 5; at 1.2x a zoom of 0.5 gives 0.6, clamped to
    // 1.
    scale.floatValue = (scale.floatValue * zoom).coerceIn(1f, 5f)
    // At 1x the offset is forced to zero, so a picture pinched back to full size recentres.
    offset.value = if (scale.floatValue > 1f) offset.value + pan else Offset.Zero
}

/** Double tap: back to 1x when zoomed, else 2.5x. */
internal fun toggleZoom(scale: MutableFloatState, offset: MutableState<Offset>) {
    if (scale.floatValue > 1f) {
        scale.floatValue = 1f
        offset.value = Offset.Zero
    } else {
        // offset is left as is; at 1x it is already zero, since every path that reaches 1x resets
        // it.
        scale.floatValue = 2.5f
    }
}

/**
 * One scale on both axes about the layer's default centre origin, then a translation in pixels
 * equal to the summed pan.
 */
internal fun applyZoomAndOffset(scale: MutableFloatState, offset: MutableState<Offset>, layer: GraphicsLayerScope) {
    layer.scaleX = scale.floatValue
    layer.scaleY = scale.floatValue
    layer.translationX = offset.value.x
    layer.translationY = offset.value.y
}
