/*
 * Renders one clipboard entry as a card row in a list. ClipboardListItem picks a body from
 * renderType and isUrl, then adds a footer below it and a dropdown menu anchored to the row. Taps
 * and long presses go to the caller's callbacks, and which callback fires depends on
 * selectionMode. The only local state is showMenu. The image body and the footer label parse
 * renderData as JSON through private helpers; these swallow every exception and fall back to a
 * placeholder icon or to the plain "图片" label.
 */
package com.norvonix.android.ui.components

import android.graphics.BitmapFactory
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.RadioButtonUnchecked
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.norvonix.android.ui.theme.NorvoNixDanger
import com.norvonix.android.ui.theme.NorvoNixPrimary
import java.io.File
import org.json.JSONObject

/**
 * Clipboard list item with selection state, click / long-press handling and a context menu.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ClipboardListItem(
    item: ClipboardCardData,
    onCopy: () -> Unit,
    onToggleFavorite: () -> Unit,
    onDelete: () -> Unit,
    onOpen: () -> Unit = {},
    onPrimary: () -> Unit = {},
    selected: Boolean = false,
    selectionMode: Boolean = false,
    modifier: Modifier = Modifier
) {
    // One shape serves both the clip and the border, so the selected background and the outline
    // follow the same rounded corners.
    val borderShape = RoundedCornerShape(12.dp)
    // Selected rows get the primary container background and a primary outline. Unselected rows
    // get only a transparent background.
    val borderModifier = if (selected) {
        Modifier
            .background(MaterialTheme.colorScheme.primaryContainer)
            .border(1.5.dp, NorvoNixPrimary, borderShape)
    } else {
        Modifier
            .background(Color.Transparent)
    }

    // This state is remembered per item. Only a long press during selection mode sets it, and the
    // dismiss handler and each menu action clear it.
    var showMenu by remember { mutableStateOf(false) }

    // The clip comes before then(borderModifier) and combinedClickable. This keeps the selection
    // background and the press ripple inside the rounded shape.
    Box(
        modifier = modifier.fillMaxWidth().clip(borderShape).then(borderModifier)
            .combinedClickable(
                // Long press selects outside selection mode, otherwise opens the menu
                onLongClick = {
                    if (!selectionMode) {
                        onPrimary()
                    } else {
                        // This is the only place that opens the menu, so the Copy/Favorite/Delete
                        // menu is reachable only while selectionMode is true.
                        showMenu = true
                    }
                },
                onClick = {
                    if (selectionMode) {
                        // In selection mode a tap reuses onPrimary, the same callback a long press
                        // fires outside selection mode. Both gestures therefore reach it.
                        onPrimary()
                    } else {
                        // Outside selection mode a plain tap opens the item instead of changing
                        // selection.
                        onOpen()
                    }
                }
            )
    ) {
        Column {
            // The indicator box is full width and sits above the content, so in selection mode the
            // body is pushed down by the icon's padded height.
            if (selectionMode) {
                Box(modifier = Modifier.fillMaxWidth()) {
                    // The icon shape, accessibility label and tint all switch on selected;
                    // unselected uses a faded onSurfaceVariant.
                    Icon(
                        imageVector = if (selected) Icons.Default.CheckCircle else Icons.Outlined.RadioButtonUnchecked,
                        contentDescription = if (selected) "已选" else "未选",
                        modifier = Modifier.align(Alignment.TopEnd).padding(8.dp).size(22.dp),
                        tint = if (selected) NorvoNixPrimary else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f)
                    )
                }
            }

            // Only the two known renderType values get dedicated bodies. Any other value,
            // including an unknown one, is shown as a link or as text depending on isUrl.
            when (item.renderType) {
                "image-preview" -> ImageListContent(item)
                "file-list-preview" -> FileListContent(item)
                else -> {
                    if (item.isUrl) LinkListContent(item)
                    else TextListContent(item)
                }
            }

            // The footer receives selectionMode so it can hide the copy button and the favorite
            // star while selecting.
            ListItemFooter(item, selectionMode, onCopy)
        }

        // The menu sits inside the item's Box, so it is anchored to this row.
        DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
            // Each menu action closes the menu first and then calls its callback.
            DropdownMenuItem(
                text = { Text("复制") },
                onClick = { showMenu = false; onCopy() },
                leadingIcon = { Icon(Icons.Default.ContentCopy, null) }
            )
            // The label and icon reflect item.favorite as passed in. They only change after a
            // toggle when the caller supplies an updated item.
            DropdownMenuItem(
                text = { Text(if (item.favorite) "取消收藏" else "收藏") },
                onClick = { showMenu = false; onToggleFavorite() },
                leadingIcon = {
                    Icon(if (item.favorite) Icons.Default.Star else Icons.Outlined.StarBorder, null, Modifier.size(20.dp))
                }
            )
            DropdownMenuItem(
                text = { Text("删除") },
                onClick = { showMenu = false; onDelete() },
                leadingIcon = { Icon(Icons.Default.Delete, null) }
            )
        }
    }
}

// ── Content types ──

@Composable
internal fun TextListContent(clip: ClipboardCardData) {
    // Empty displayText is replaced by a placeholder before measuring, so an empty clip counts as
    // short.
    val preview = clip.displayText.ifEmpty { "(空内容)" }
    // Short means at most 50 characters and no newline. For example, a 50-character single line
    // gets 1 line at 20sp, while 51 characters or "a\nb" get up to 3 lines at 22sp.
    val isShort = preview.length <= 50 && !preview.contains('\n')
    val maxLines = if (isShort) 1 else 3
    val lineHeight = if (isShort) 20.sp else 22.sp

    Column(modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 14.dp, end = 16.dp)) {
        Text(text = preview, maxLines = maxLines, overflow = TextOverflow.Ellipsis,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium.copy(lineHeight = lineHeight))
    }
}

@Composable
internal fun ImageListContent(clip: ClipboardCardData) {
    // A null result means no usable source was found, and the placeholder box is drawn instead.
    val imgPath = extractThumbnailUrl(clip.renderData)
    Column(modifier = Modifier.fillMaxWidth().padding(start = 12.dp, top = 12.dp, end = 12.dp)) {
        if (imgPath != null) {
            // A path starting with "/" is wrapped in a File so Coil loads it from disk. Any other
            // string, such as a thumbnail or data URL, is passed as is.
            AsyncImage(model = if (imgPath.startsWith("/")) File(imgPath) else imgPath,
                contentDescription = "图片",
                modifier = Modifier.fillMaxWidth().heightIn(min = 80.dp, max = 200.dp).clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Fit)
        } else {
            // The fixed 120dp placeholder stands in for a missing image so the card keeps a stable
            // height.
            Box(modifier = Modifier.fillMaxWidth().height(120.dp).clip(RoundedCornerShape(8.dp))
                .background(Color(0xFFE2E8F0)), contentAlignment = Alignment.Center) {
                Icon(Icons.Default.Image, null, Modifier.size(48.dp), tint = Color(0xFF94A3B8))
            }
        }
    }
}

@Composable
internal fun FileListContent(clip: ClipboardCardData) {
    Row(modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 14.dp, end = 16.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            val fileName = extractFileName(clip.renderData, clip.displayText)
            Text(text = fileName, color = MaterialTheme.colorScheme.onSurface, maxLines = 2, overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold))
            // The size line appears only for a positive length. A null or 0 contentLength shows
            // just the name.
            if (clip.contentLength != null && clip.contentLength > 0) {
                Spacer(Modifier.height(2.dp))
                Text(text = formatFileSize(clip.contentLength), color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall)
            }
        }
        Spacer(Modifier.width(12.dp))
        // A fixed 48dp icon box keeps the name column's width the same for every file item.
        Box(modifier = Modifier.size(48.dp).clip(RoundedCornerShape(8.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)), contentAlignment = Alignment.Center) {
            Icon(Icons.Default.Description, null, Modifier.size(28.dp), tint = MaterialTheme.colorScheme.secondary)
        }
    }
}

/**
 * Sources are tried in order: localOriginalPath (only if that file still exists), then
 * thumbnailURL, then dataURL. Empty strings count as absent. For example, a deleted local file
 * plus thumbnailURL "x" returns "x".
 */
private fun extractThumbnailUrl(renderData: String): String? {
    try {
        val json = JSONObject(renderData)
        val localPath = json.optString("localOriginalPath", "")
        if (localPath.isNotEmpty() && File(localPath).exists()) return localPath
        val thumbUrl = json.optString("thumbnailURL", "")
        if (thumbUrl.isNotEmpty()) return thumbUrl
        val dataUrl = json.optString("dataURL", "")
        if (dataUrl.isNotEmpty()) return dataUrl
        return null
    } catch (_: Exception) {
        // Malformed or non-object JSON gives null, and the caller then shows the placeholder icon.
        return null
    }
}

@Composable
internal fun LinkListContent(clip: ClipboardCardData) {
    Row(modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 14.dp, end = 16.dp),
        verticalAlignment = Alignment.Top) {
        Column(modifier = Modifier.weight(1f)) {
            // Use the title if available, otherwise the display text
            val topText = clip.urlTitle?.takeIf { it.isNotEmpty() } ?: clip.displayText
            Text(text = topText, color = MaterialTheme.colorScheme.onSurface,
                maxLines = if (clip.urlTitle.isNullOrEmpty()) 3 else 2, overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold, lineHeight = 22.sp))
            // isNullOrEmpty matches the takeIf test above, so the secondary line appears exactly
            // when the title was used on top.
            if (!clip.urlTitle.isNullOrEmpty()) {
                Spacer(Modifier.height(2.dp))
                // Show the display text below the title
                Text(text = clip.displayText, color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                    maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
            }
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The favicon and its gap are drawn only when urlFavicon is non-null; otherwise
                // the domain text starts flush left.
                if (clip.urlFavicon != null) {
                    AsyncImage(model = clip.urlFavicon, contentDescription = null,
                        modifier = Modifier.size(14.dp).clip(RoundedCornerShape(2.dp)), contentScale = ContentScale.Crop)
                    Spacer(Modifier.width(4.dp))
                }
                // A null domain becomes empty text, so the row still lays out.
                Text(text = clip.urlDomain ?: "", color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1,
                    overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
            }
        }
        Spacer(Modifier.width(12.dp))
        // Both branches are 60dp, so the text column's width does not depend on whether a preview
        // image exists.
        if (clip.urlImage != null) {
            AsyncImage(model = clip.urlImage, contentDescription = "链接缩略图",
                modifier = Modifier.size(60.dp).clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop)
        } else {
            Box(modifier = Modifier.size(60.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xFFF0F0F0)), contentAlignment = Alignment.Center) {
                Icon(Icons.Default.Link, null, Modifier.size(28.dp), tint = Color(0xFFBDBDBD))
            }
        }
    }
}

@Composable
private fun ListItemFooter(clip: ClipboardCardData, selectionMode: Boolean, onCopy: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth()
        .padding(start = 16.dp, top = 8.dp, end = 8.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // Label: "类型 · 创建时间 · 来源"
        val typeText = when {
            // isUrl is checked first, so a URL clip with renderType "image-preview" is labelled
            // "链接" even though its body shows the image.
            clip.isUrl -> "链接"
            clip.renderType == "image-preview" -> {
                // The result is remembered per renderData, so the file check and bounds decode run
                // only when renderData changes.
                val info = remember(clip.renderData) { extractImageInfo(clip.renderData) }
                // "图片" is extractImageInfo's fallback. Comparing against it avoids a label like
                // "图片 · 图片". Real info is appended after a separator, e.g. "图片 · 1920 × 1080  …".
                if (info == "图片") "图片" else "图片 · $info"
            }
            clip.renderType == "file-list-preview" -> "文件"
            else -> "文本"
        }
        Text(text = typeText, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        Text(text = " · ", color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
            style = MaterialTheme.typography.labelSmall)
        Text(text = formatRelativeTime(clip.createdAt), color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall)

        // Author/source info
        val author = if (clip.urlSiteName != null && clip.urlSiteName != "微信公众平台")
            // urlSiteName is used unless it is null or equals the one excluded site name; in
            // either case urlAuthor is used, and that may also be null.
            clip.urlSiteName else clip.urlAuthor
        // The source segment is shown only for URL items that have a non-null name.
        if (clip.isUrl && author != null) {
            Text(text = " · ", color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                style = MaterialTheme.typography.labelSmall)
            Text(text = author, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1,
                overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
        }

        // The favorite star is hidden in selection mode, as is the copy button below.
        if (clip.favorite && !selectionMode) {
            Text(text = " · ", color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                style = MaterialTheme.typography.labelSmall)
            Icon(Icons.Default.Star, "已收藏", Modifier.size(12.dp), tint = NorvoNixDanger)
        }
        // The weighted spacer pushes the copy button to the end of the row.
        Spacer(Modifier.weight(1f))
        if (!selectionMode) {
            IconButton(onClick = onCopy, modifier = Modifier.size(28.dp)) {
                Icon(Icons.Default.ContentCopy, null)
            }
        }
    }
}

/**
 * Extract image dimensions and file size from render JSON for the label.
 * Format: "宽 × 高  文件大小"
 */
private fun extractImageInfo(renderData: String): String {
    // Any exception, including a JSON parse error or a file access error, yields the plain "图片"
    // label.
    try {
        val json = JSONObject(renderData)
        val parts = mutableListOf<String>()

        // Dimensions from the local file
        val localPath = json.optString("localOriginalPath", "")
        if (localPath.isNotEmpty()) {
            val file = File(localPath)
            if (file.exists()) {
                // inJustDecodeBounds makes decodeFile read only the header dimensions into opts
                // without allocating pixels.
                val opts = BitmapFactory.Options()
                opts.inJustDecodeBounds = true
                BitmapFactory.decodeFile(localPath, opts)
                // When the header cannot be read, the dimensions are not positive and are skipped,
                // but the file size is still added.
                if (opts.outWidth > 0 && opts.outHeight > 0) {
                    parts.add("${opts.outWidth} × ${opts.outHeight}")
                }
                // File size
                parts.add(formatFileSize(file.length()))
            }
        }
        // Parts are joined with two spaces. No existing local file means no parts, which returns
        // the same "图片" fallback the footer checks for.
        return if (parts.isEmpty()) "图片" else parts.joinToString("  ")
    } catch (_: Exception) {
        return "图片"
    }
}

private fun listItemTypeLabel(renderType: String): String = when (renderType) {
    "image-preview" -> "图片"; "file-list-preview" -> "文件"; else -> "文本"
}
