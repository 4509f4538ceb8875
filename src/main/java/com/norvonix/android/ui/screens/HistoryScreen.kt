/*
 * Renders the clipboard history as a Compose screen driven by a single state flow from
 * ClipboardViewModel. HistoryScreen collects that state, shows either a selection toolbar or a
 * search bar, and switches the pull-to-refresh area between an empty message, a full-screen
 * spinner and the paged list. Scroll position feeds back into the view model: being near the top
 * clears the new-item hint, and nearing the list end asks for another page. Every user action,
 * from row taps to batch toolbar buttons, goes straight to a view model method, and this screen
 * keeps only scroll and refresh bookkeeping of its own.
 */
package com.norvonix.android.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norvonix.android.ui.components.ClipboardCardData
import com.norvonix.android.ui.components.ClipboardListItem
import com.norvonix.android.ui.components.NorvoNixSearchBar
import com.norvonix.android.ui.viewmodel.ClipboardListState
import com.norvonix.android.ui.viewmodel.ClipboardViewModel
import com.norvonix.android.ui.viewmodel.FilterType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryScreen(
    onItemClick: (String) -> Unit = {},
    viewModel: ClipboardViewModel = viewModel()
) {
    // Recomposes whenever the view model emits a new ClipboardListState; everything below reads
    // this one snapshot.
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    val pullToRefreshState = rememberPullToRefreshState()
    val coroutineScope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // Remembers that a refresh was seen in progress, so the refresh-end effect can tell a real
    // true-to-false transition from the first composition, where isRefreshing is already false.
    var wasRefreshing by remember { mutableStateOf(false) }
    // derivedStateOf keeps every scroll pixel from recomposing the screen; only a flip of the
    // at-top result triggers a read.
    val isAtTop by remember {
        derivedStateOf { isListAtTop(listState) }
    }

    // Auto-scroll to top when new items arrive and user is at top
    LaunchedEffect(state.newItemCount, isAtTop) {
        if (isAtTop && state.newItemCount > 0) {
            listState.animateScrollToItem(0)
            // Clears the count after scrolling, which also keeps the hint bar hidden because it
            // needs a positive count.
            viewModel.dismissNewItemHint()
        }
    }

    // Hide the indicator and scroll to top after refresh completes
    LaunchedEffect(state.isRefreshing) {
        if (state.isRefreshing) {
            wasRefreshing = true
        } else if (wasRefreshing) {
            wasRefreshing = false
            pullToRefreshState.animateToHidden()
            listState.animateScrollToItem(0)
        }
    }

    // Auto-load more when scrolling near bottom
    val shouldLoadMore by remember {
        derivedStateOf { isNearListEnd(listState, state) }
    }
    // Fires only when shouldLoadMore changes value; hasMore and isLoading guard against asking for
    // a page that does not exist or is already being fetched.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore && state.hasMore && !state.isLoading) {
            viewModel.loadMore()
        }
    }

    // Back leaves selection mode
    BackHandler(enabled = state.isSelectionMode) { clearAllSelection(viewModel) }

    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        Spacer(Modifier.height(8.dp))

        // Selection toolbar
        AnimatedVisibility(
            visible = state.isSelectionMode,
            enter = expandVertically(),
            exit = shrinkVertically()
        ) {
            SelectionToolbar(
                count = state.selectedIds.size,
                onClear = { viewModel.clearSelection() },
                onSelectAll = { viewModel.selectAll() },
                onDelete = { viewModel.batchDelete() },
                onFavorite = { viewModel.batchFavorite(true) },
                onUnfavorite = { viewModel.batchFavorite(false) }
            )
        }

        // Search bar
        if (!state.isSelectionMode) {
            NorvoNixSearchBar(state.searchQuery, {
                changeSearchQuery(
                    viewModel,
                    it
                )
            }, state.filter, { changeFilter(viewModel, it) })
        }

        Spacer(Modifier.height(8.dp))

        Box(modifier = Modifier.fillMaxSize()) {
            // Content
            PullToRefreshBox(
                isRefreshing = state.isRefreshing,
                onRefresh = { refreshHistory(viewModel) },
                modifier = Modifier.fillMaxSize(),
                state = pullToRefreshState
            ) {
                when {
                    // Empty and idle covers both no history at all and a search with no hits; the
                    // texts below choose between the two by whether the query is blank.
                    state.items.isEmpty() && !state.isLoading -> {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .verticalScroll(rememberScrollState()),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Icon(
                                    Icons.Filled.ContentPaste,
                                    contentDescription = null,
                                    modifier = Modifier.size(56.dp),
                                    tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.3f)
                                )
                                Spacer(Modifier.height(16.dp))
                                Text(
                                    if (state.searchQuery.isBlank()) "还没有剪贴板记录" else "没有搜索结果",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.titleMedium
                                )
                                Spacer(Modifier.height(4.dp))
                                Text(
                                    if (state.searchQuery.isBlank()) "复制内容后点击通知栏保存" else "试试其他关键词",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                                    textAlign = TextAlign.Center,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
                    }

                    // Only reached on the first load of an empty list; loading with items present
                    // is shown instead by the footer spinner inside the list.
                    state.isLoading && state.items.isEmpty() -> {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .verticalScroll(rememberScrollState()),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                        }
                    }

                    else -> {
                        ListContent(
                            list = state.items,
                            listState = listState,
                            state = state,
                            context = context,
                            viewModel = viewModel,
                            onItemClick = onItemClick,
                        )
                    }
                }
            }

            // New item hint
            androidx.compose.animation.AnimatedVisibility(
                visible = state.newItemCount > 0 && !isAtTop,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 8.dp),
                enter = slideInVertically(initialOffsetY = { -it }) + fadeIn(),
                exit = slideOutVertically(targetOffsetY = { -it }) + fadeOut()
            ) {
                NewItemHintBar(
                    count = state.newItemCount,
                    onDismiss = {
                        dismissNewItemHintAction(viewModel, coroutineScope, listState)
                    })
            }
        }
    }
}

@Composable
private fun ListContent(
    list: List<ClipboardCardData>,
    listState: LazyListState,
    state: ClipboardListState,
    context: Context,
    viewModel: ClipboardViewModel,
    onItemClick: (String) -> Unit,
) {
    // The shared listState lets HistoryScreen read the scroll position and scroll to top from its
    // effects.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) { populateList(list, state, context, viewModel, onItemClick) }
}

/** The list rows and the bottom loading item, for the LazyColumn of [ListContent]. */
internal fun LazyListScope.populateList(
    list: List<ClipboardCardData>,
    state: ClipboardListState,
    context: Context,
    viewModel: ClipboardViewModel,
    onItemClick: (String) -> Unit,
) {
        // Keys by id so rows keep their state and selection across inserts and deletions;
        // LazyColumn requires these keys to be unique within the list.
        items(list, key = { it.id }) { item ->
            ClipboardListItem(
                item,
                { copyToClipboard(context, item.displayText) },
                { viewModel.toggleFavorite(item.fingerprint) },
                { viewModel.deleteItem(item.id) },
                { onItemClick(item.id) },
                { viewModel.toggleSelection(item.id) },
                item.id in state.selectedIds,
                state.isSelectionMode
            )
        }

        // Loading indicator at bottom
        if (state.isLoading && state.items.isNotEmpty()) {
            item {
                CircularProgressIndicator()
            }
        }
}

/**
 * Called from a click handler that cannot suspend, so the hint is cleared right away and the
 * animated scroll is launched in the screen's coroutine scope.
 */
internal fun dismissNewItemHintAction(viewModel: ClipboardViewModel, coroutineScope: CoroutineScope, listState: LazyListState) {
    viewModel.dismissNewItemHint()
    coroutineScope.launch { listState.animateScrollToItem(0) }
}

@Composable
private fun NewItemHintBar(
    count: Int,
    onDismiss: () -> Unit
) {
    // The shadow is drawn before clipping so it falls outside the pill, and clickable sits after
    // clip so the ripple keeps to the rounded shape while the padding lies inside the tap area.
    Row(
        modifier = Modifier
            .shadow(6.dp, RoundedCornerShape(24.dp))
            .clip(RoundedCornerShape(24.dp))
            .background(MaterialTheme.colorScheme.primary)
            .clickable(onClick = onDismiss)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            Icons.Filled.KeyboardArrowUp,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.White
        )
        Text(
            "$count 条新内容",
            color = Color.White,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.labelMedium
        )
    }
}

@Composable
internal fun SelectionToolbar(
    count: Int,
    onClear: () -> Unit,
    onSelectAll: () -> Unit,
    onDelete: () -> Unit,
    onFavorite: () -> Unit,
    onUnfavorite: () -> Unit
) {
    // A full-width container with the selected count on the left and the batch actions pushed to
    // the right.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.primaryContainer)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onClear) {
            Icon(Icons.Filled.Close, contentDescription = null)
        }
        Text(
            "已选 $count 项",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleSmall
        )
        // Weighted spacer takes up all spare width, so the four action buttons stay at the end
        // whatever the count text's length.
        Spacer(Modifier.weight(1f))
        IconButton(onClick = onSelectAll) {
            Icon(Icons.Filled.SelectAll, contentDescription = null)
        }
        // Favourite and unfavourite are separate buttons that call batchFavorite with true or
        // false rather than toggling each selected item.
        IconButton(onClick = onFavorite) {
            Icon(Icons.Filled.Favorite, contentDescription = null)
        }
        IconButton(onClick = onUnfavorite) {
            Icon(Icons.Filled.FavoriteBorder, contentDescription = null)
        }
        IconButton(onClick = onDelete) {
            Icon(Icons.Filled.Delete, contentDescription = null)
        }
    }
}

/**
 * Puts the text on the system clipboard as plain text labelled "NorvoNix", then confirms with a
 * short toast.
 */
internal fun copyToClipboard(context: Context, text: String) {
    // The cast fails with an exception if the service lookup returns null or another type.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("NorvoNix", text))
    Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
}

internal fun isListAtTop(listState: LazyListState): Boolean {
    // At top means the first item is the first visible one and is scrolled less than 50 pixels;
    // for example index 0 with offset 30 gives true, while offset 80 or index 1 gives false.
    return listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset < 50
}

internal fun isNearListEnd(listState: LazyListState, state: ClipboardListState): Boolean {
    // With nothing laid out, lastOrNull is null and the index falls back to 0.
    val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()
    // True once the last visible index reaches the item count minus six; with 20 items, index 14
    // gives 14 >= 14 and triggers loading, and any list of six or fewer items, empty included,
    // always counts as near the end.
    return (lastVisibleItem?.index ?: 0) >= state.items.size - 6
}

/**
 * Thin wrappers such as this one and the three below forward a single UI event to the matching
 * view model method, so the composables pass plain function references.
 */
internal fun changeSearchQuery(model: ClipboardViewModel, query: String) {
    model.setSearchQuery(query)
}

internal fun changeFilter(
    model: ClipboardViewModel,
    filter: FilterType
) {
    model.setFilter(filter)
}

internal fun refreshHistory(model: ClipboardViewModel) {
    model.refresh()
}

internal fun clearAllSelection(model: ClipboardViewModel) {
    model.clearSelection()
}
