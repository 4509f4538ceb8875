/*
 * Builds the content of the detail bottom sheet for one clipboard item: a metadata line, then
 * action rows, plus the click handlers those rows call. The composable gets every state holder
 * from its caller and never decides visibility itself. Each handler first writes false to
 * showBottomSheet, then opens a browser, opens a share chooser, or sets showDeleteConfirm to true.
 * When the caller has filled fullText, that text is used instead of the item's displayText for
 * opening and sharing.
 */
package com.norvonix.android.ui.screens

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.norvonix.android.ui.components.ClipboardCardData
import com.norvonix.android.ui.components.formatFileSize
import com.norvonix.android.ui.components.formatRelativeTime
import com.norvonix.android.ui.theme.NorvoNixDanger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 详情页底部弹窗（ModalBottomSheet）的内容
@Composable
internal fun ColumnScope.DetailBottomSheetContent(
    data: ClipboardCardData?,
    context: Context,
    scope: CoroutineScope,
    showBottomSheet: MutableState<Boolean>,
    fullText: MutableState<String?>,
    showDeleteConfirm: MutableState<Boolean>,
) {
    // === 操作菜单 ===
    // 每项都是全行可点击，图标+标签对齐，高度统一
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 32.dp)
    ) {
        // With null data only the empty padded column is emitted, so the sheet shows nothing until
        // the caller supplies an item.
        if (data != null) {
            // 来源 · 相对时间 · 类型标签 · 大小（如有）
            // 标签与文字严格垂直居中对齐
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only a zero-length sourceApp falls back to the unknown-source label; a value
                // made only of spaces is shown as it is.
                val srcApp = data.sourceApp.ifEmpty { "未知来源" }
                Text(
                    text = srcApp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                Text(
                    text = "·",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                val relTime = formatRelativeTime(data.createdAt)
                Text(
                    text = relTime,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                Text(
                    text = "·",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                // The branches are checked in order, so isUrl wins: an item with isUrl true and
                // renderType "image-preview" is labelled as a link. Any renderType not matched
                // here gets the text label.
                val typeLabel = when {
                    data.isUrl -> "链接"
                    data.renderType == "image-preview" -> "图片"
                    data.renderType == "file-list-preview" -> "文件"
                    else -> "文本"
                }
                Text(
                    text = typeLabel,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.labelSmall,
                )
                // The size and its separator appear only for a positive length; null or 0 hides
                // both, so the row never ends with a dangling dot.
                if (data.contentLength != null && data.contentLength > 0L) {
                    Text(
                        text = "·",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    Text(
                        text = formatFileSize(data.contentLength),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }

            Spacer(modifier = Modifier.height(4.dp))

            // Only URL items get the browser row, while the share and delete rows are present for
            // every non-null item.
            if (data.isUrl) {
                // 在浏览器中打开
                // 图标 + 标签均垂直居中
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            onOpenInBrowserClick(data, context, showBottomSheet, fullText)
                        }
                        .padding(horizontal = 20.dp, vertical = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = Icons.Filled.OpenInBrowser,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = MaterialTheme.colorScheme.onSurface,
                    )
                    Text(
                        text = "在浏览器中打开",
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            }

            // 分享
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        onShareClick(data, scope, context, showBottomSheet, fullText)
                    }
                    .padding(horizontal = 20.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Filled.Share,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    text = "分享",
                    style = MaterialTheme.typography.bodyLarge,
                )
            }

            // 删除
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        hideSheetAndShowDeleteConfirm(showBottomSheet, showDeleteConfirm)
                    }
                    .padding(horizontal = 20.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Filled.Delete,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = NorvoNixDanger,
                )
                Text(
                    text = "删除",
                    color = NorvoNixDanger,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
    }
}

/** 关闭弹窗，并用浏览器打开链接（优先使用完整文本）。 */
internal fun onOpenInBrowserClick(
    data: ClipboardCardData,
    context: Context,
    showBottomSheet: MutableState<Boolean>,
    fullText: MutableState<String?>,
) {
    // The sheet is dismissed before the launch, so it closes even when no activity handles the
    // link and the toast is shown instead.
    showBottomSheet.value = false
    // The loaded full text is preferred over the card's displayText. Trimming strips surrounding
    // spaces and line breaks, which would otherwise become part of the parsed Uri.
    val url = (fullText.value ?: data.displayText).trim()
    try {
        // Uri.parse does not validate its input, so a malformed or scheme-less string only shows
        // up here as ActivityNotFoundException, the one exception handled.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
        // No app opens this link (none installed, or the text has no scheme)
        Toast.makeText(context, "无法打开链接", Toast.LENGTH_SHORT).show()
    }
}

/** 关闭弹窗；图片在协程中分享，其余内容以纯文本分享。 */
internal fun onShareClick(
    data: ClipboardCardData,
    scope: CoroutineScope,
    context: Context,
    showBottomSheet: MutableState<Boolean>,
    fullText: MutableState<String?>,
) {
    showBottomSheet.value = false
    // Only renderType chooses the image path, unlike the type label: an image-preview item is
    // shared as an image even when isUrl is true.
    if (data.renderType == "image-preview") {
        // The image share runs in a coroutine of the caller's scope, so the click returns at once
        // and the work ends if that scope is cancelled.
        scope.launch {
            shareImageContent(context, data)
        }
    } else {
        // Uses the same full-text fallback as opening in the browser, but the text is sent
        // untrimmed.
        val text = fullText.value ?: data.displayText
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, text)
            setType("text/plain")
        }
        // Wrapping the intent in a chooser shows the app picker with this title on every share.
        context.startActivity(Intent.createChooser(intent, "分享"))
    }
}

/** 弹出删除确认弹窗。 */
internal fun hideSheetAndShowDeleteConfirm(
    showBottomSheet: MutableState<Boolean>,
    showDeleteConfirm: MutableState<Boolean>,
) {
    // Both flags are written in the same click handler, so the next recomposition sees the sheet
    // hidden and the confirmation raised together.
    showBottomSheet.value = false
    showDeleteConfirm.value = true
}
