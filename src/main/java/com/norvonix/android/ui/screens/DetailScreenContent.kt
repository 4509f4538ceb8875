/*
 * Top app bar for the detail screen and the actions behind its buttons. DetailScreenContent holds
 * the screen's state holders and reads itemState on each invoke, so the bar shows only the back
 * button until an item is loaded, then copy, favorite and more. The domain line in the title
 * appears only for link items. Copy and favorite are carried out by the top-level functions below,
 * and more only raises the bottom sheet flag that DetailScreen watches.
 */
package com.norvonix.android.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import com.norvonix.android.NorvoNixApplication
import com.norvonix.android.ui.components.ClipboardCardData
import com.norvonix.android.ui.theme.NorvoNixDanger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DetailScreenContent(
    private val itemState: MutableState<ClipboardCardData?>,
    private val onBack: () -> Unit,
    private val context: Context,
    private val scope: CoroutineScope,
    private val fullTextState: MutableState<String?>,
    private val showBottomSheetState: MutableState<Boolean>,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // Read once per composition; every action below captures this snapshot of the item.
        val item = itemState.value

        TopAppBar(
            title = {
                if (item?.isUrl == true) {
                    Text(
                        item.urlDomain ?: "",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                    )
                }
            },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                }
            },
            actions = {
                if (item != null) {
                    IconButton(onClick = { copyToClipboard(item, context, fullTextState) }) {
                        Icon(Icons.Filled.ContentCopy, contentDescription = null)
                    }
                    IconButton(onClick = { toggleFavorite(scope, item, itemState) }) {
                        // A filled icon in the danger colour marks a favorite; the outline in the
                        // variant colour marks the rest.
                        Icon(
                            if (item.favorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                            "收藏",
                            tint = if (item.favorite) NorvoNixDanger else MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    IconButton(onClick = { showBottomSheet(showBottomSheetState) }) {
                        Icon(Icons.Filled.MoreVert, contentDescription = null)
                    }
                }
            },
            windowInsets = WindowInsets(0, 0, 0, 0),
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
        )
    }
}

    internal fun copyToClipboard(
        item: ClipboardCardData,
        context: Context,
        fullText: MutableState<String?>,
    ) {
        // Copies the full text once it is loaded, else displayText, whatever the item's type.
        val text = fullText.value ?: item.displayText
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "NorvoNix" is only the clip label, not the copied content.
        val clip = ClipData.newPlainText("NorvoNix", text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
    }

    /**
     * Writes the flipped flag locally by fingerprint, then tries to push it to sync, and only
     * after that updates itemState, so the icon changes once the sync attempt has returned or
     * failed.
     */
    internal fun toggleFavorite(
        scope: CoroutineScope,
        item: ClipboardCardData,
        itemState: MutableState<ClipboardCardData?>,
    ) {
        scope.launch {
            // Flipped from the item captured when the button was tapped, not from itemState.
            val newFavorite = !item.favorite
            val now = System.currentTimeMillis()
            // With no repository the local write is skipped, while sync and the state update still
            // go ahead.
            NorvoNixApplication.localClipboardRepository?.updateFavorite(item.fingerprint, newFavorite, now)
            try {
                NorvoNixApplication.syncService.pushClipboardFavorite(item.fingerprint, newFavorite)
            } catch (_: Exception) {
                // Sync failures are ignored; the local change stands.
            }
            // copy keeps every other field; replacing the whole item redraws the bar with the new
            // icon.
            itemState.value = item.copy(favorite = newFavorite)
            // The history list reloads its stars on this signal.
            NorvoNixApplication.newDataSignal.tryEmit("favorite")
        }
    }

    /**
     * DetailScreen shows its ModalBottomSheet while this flag is true, and the sheet's dismiss
     * clears it.
     */
    internal fun showBottomSheet(
        showBottomSheetState: MutableState<Boolean>,
    ) {
        showBottomSheetState.value = true
    }
