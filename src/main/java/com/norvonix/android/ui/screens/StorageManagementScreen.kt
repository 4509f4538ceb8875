/*
 * Shows how many clipboard items of each kind the local repository holds and how many files and
 * bytes sit in the thumbnail and original-image caches, and lets the user wipe all of it.
 * loadStorageStats gathers every figure on the IO dispatcher into one StorageStats, which the
 * screen holds in state and renders through StorageDetailRow, with formatSize turning byte totals
 * into text. The clear button only opens a confirm dialog; confirming runs clearAllData and then
 * loadStorageStats again, so the figures shown come from a read made after the wipe.
 */
package com.norvonix.android.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Collections
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.norvonix.android.NorvoNixApplication
import com.norvonix.android.ui.theme.NorvoNixDanger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Locale

/** Item counts by kind, and the files and bytes of the two image caches. */
private class StorageStats(
    val total: Long, val text: Long, val image: Long, val file: Long, val favorites: Long,
    val thumbnailFiles: Int, val thumbnailBytes: Long, val originalFiles: Int, val originalBytes: Long,
)

/** The caches ThumbnailStorage and OriginalImageStorage keep under filesDir. */
private fun imageCacheDir(context: Context, name: String) = File(context.filesDir, "images/$name")

/**
 * Builds one snapshot in a single IO block, so the repository counts and the file scans happen off
 * the main thread and the caller resumes with a complete StorageStats.
 */
private suspend fun loadStorageStats(context: Context): StorageStats {
    val repository = NorvoNixApplication.localClipboardRepository
    return withContext(Dispatchers.IO) {
        // listFiles returns null when the folder does not exist yet, and orEmpty turns that into
        // zero files and zero bytes. Only the direct entries are listed, and their lengths are
        // summed.
        val thumbnails = imageCacheDir(context, "thumbnails").listFiles().orEmpty()
        val originals = imageCacheDir(context, "originals").listFiles().orEmpty()
        // The type keys are passed exactly as written, so a count only matches items stored under
        // that same string.
        StorageStats(
            repository.countAll(), repository.countByType("text-preview"), repository.countByType("image-preview"),
            repository.countByType("file-list-preview"), repository.countFavorites(),
            thumbnails.size, thumbnails.sumOf { it.length() }, originals.size, originals.sumOf { it.length() },
        )
    }
}

/** Everything the confirm dialog lists: all items, favorites too, and both image caches. */
private suspend fun clearAllData(context: Context) {
    // Items go first and the cache files after; the signal is emitted only once both steps have
    // returned.
    NorvoNixApplication.localClipboardRepository.deleteAll()
    withContext(Dispatchers.IO) {
        // The safe call skips a cache folder that was never created. The folders themselves stay
        // in place, and the result of each delete is not checked.
        listOf("thumbnails", "originals").forEach { name ->
            imageCacheDir(context, name).listFiles()?.forEach { it.delete() }
        }
    }
    // Emitted after the wipe, so whatever reads newDataSignal sees "cleared" only once the data is
    // already gone.
    NorvoNixApplication.newDataSignal.tryEmit("cleared")
}

/**
 * Uses 1024-based units with one decimal: 1536 gives "1.5 KB", 1048576 gives "1.0 MB", and 1023
 * stays "1023 B". Locale.US keeps the decimal point a dot on any device language.
 */
private fun formatSize(bytes: Long): String = when {
    bytes >= 1024 * 1024 -> String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0))
    bytes >= 1024 -> String.format(Locale.US, "%.1f KB", bytes / 1024.0)
    else -> "$bytes B"
}

/** How much each kind of item and each image cache holds, and clearing all of it after a confirm. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StorageManagementScreen(onBack: () -> Unit) {
    // The context is captured here and later passed to both the load and the clear calls,
    // including from inside the dialog's coroutine.
    val context = LocalContext.current
    // Tied to this screen's composition, so a clear-then-reload still running is cancelled when
    // the screen leaves.
    val scope = rememberCoroutineScope()
    // Null means not loaded yet and shows the spinner; it is never set back to null, so after a
    // clear the old figures stay visible until the reload finishes.
    val stats = remember { mutableStateOf<StorageStats?>(null) }
    val showClearAllConfirm = remember { mutableStateOf(false) }
    // Keyed on Unit, so the first load runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { stats.value = loadStorageStats(context) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("存储管理") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)) {
            val s = stats.value
            // Returning from the Column lambda renders only the spinner until the stats arrive.
            if (s == null) {
                CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                return@Column
            }
            val primary = MaterialTheme.colorScheme.primary
            SectionTitle("剪贴板记录 · 共 ${s.total} 条")
            SettingsCard {
                StorageDetailRow(Icons.Filled.TextFields, primary, "文本", "文字与链接", "${s.text} 条")
                HorizontalDivider(Modifier.padding(horizontal = 12.dp))
                StorageDetailRow(Icons.Filled.Image, primary, "图片", "截图与复制的图片", "${s.image} 条")
                HorizontalDivider(Modifier.padding(horizontal = 12.dp))
                StorageDetailRow(Icons.Filled.Description, primary, "文件", "文件列表", "${s.file} 条")
                HorizontalDivider(Modifier.padding(horizontal = 12.dp))
                // Favorites are counted separately from the per-type rows and get their own icon
                // tint instead of primary.
                StorageDetailRow(Icons.Filled.Star, Color(0xFFF59E0B), "收藏", "不受保留天数限制", "${s.favorites} 条")
            }
            SectionTitle("图片缓存")
            SettingsCard {
                // The image rows pass a second value, so formatSize output appears under the file
                // count.
                StorageDetailRow(Icons.Filled.Collections, primary, "缩略图缓存", "列表中的预览图",
                    "${s.thumbnailFiles} 个文件", formatSize(s.thumbnailBytes))
                HorizontalDivider(Modifier.padding(horizontal = 12.dp))
                StorageDetailRow(Icons.Filled.Photo, primary, "原图缓存", "查看与分享用的原图",
                    "${s.originalFiles} 个文件", formatSize(s.originalBytes))
            }
            Spacer(Modifier.height(24.dp))
            Button(
                onClick = { showClearAllConfirm.value = true },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = NorvoNixDanger),
            ) {
                Icon(Icons.Filled.Storage, null, Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text("清空全部数据")
            }
        }
    }

    // Sits outside the Scaffold content, so it overlays the whole screen whenever the flag is
    // true.
    if (showClearAllConfirm.value) {
        AlertDialog(
            onDismissRequest = { showClearAllConfirm.value = false },
            title = { Text("清空全部数据") },
            text = ComposableSingletons.clearAllDataWarning,
            confirmButton = {
                TextButton(onClick = {
                    showClearAllConfirm.value = false
                    scope.launch {
                        // The dialog flag is already reset before this coroutine starts, so the
                        // dialog closes at once while the wipe runs; the reload follows so the
                        // figures reflect what is left.
                        clearAllData(context)
                        stats.value = loadStorageStats(context)
                    }
                }) { Text("确认清空", color = NorvoNixDanger) }
            },
            dismissButton = { TextButton(onClick = { showClearAllConfirm.value = false }) { Text("取消") } },
        )
    }
}

/** One line of storage management: icon, title over subtitle, and the amount (and size) on the right. */
@JvmName("StorageDetailRow")
@Composable
internal fun StorageDetailRow(
    icon: ImageVector,
    iconTint: Color,
    title: String,
    subtitle: String,
    value: String,
    size: String? = null,
) {
    // The middle Column takes all spare width through weight(1f), which pushes the value column
    // against the right edge.
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, Modifier.size(20.dp), iconTint)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(value, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Rows without a size show just one line on the right, as the item-count rows do.
            if (size != null) {
                Text(size, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
