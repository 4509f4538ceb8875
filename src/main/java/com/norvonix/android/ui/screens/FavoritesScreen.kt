package com.norvonix.android.ui.screens

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norvonix.android.ui.components.ClipboardListItem
import com.norvonix.android.ui.viewmodel.FavoritesState
import com.norvonix.android.ui.viewmodel.FavoritesViewModel

/**
 * The favorite items, pull to refresh, and a selection toolbar (clear, select all, batch
 * unfavorite, batch delete) while items are selected; back leaves selection.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FavoritesScreen(
    onItemClick: (String) -> Unit = {},
    viewModel: FavoritesViewModel = viewModel()
) {
    val state = viewModel.state.collectAsState()
    val context = LocalContext.current

    BackHandler(enabled = state.value.isSelectionMode) { viewModel.clearSelection() }

    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        Spacer(Modifier.height(8.dp))

        AnimatedVisibility(
            visible = state.value.isSelectionMode,
            enter = expandVertically(),
            exit = shrinkVertically()
        ) {
            FavoritesSelectionToolbar(
                count = state.value.selectedIds.size,
                onClear = { viewModel.clearSelection() },
                onSelectAll = { viewModel.selectAll() },
                onDelete = { viewModel.batchDelete() },
                onUnfavorite = { viewModel.batchUnfavorite() }
            )
        }

        PullToRefreshBox(
            isRefreshing = state.value.isRefreshing,
            onRefresh = { viewModel.refresh() },
            modifier = Modifier.fillMaxSize()
        ) {
            if (state.value.items.isEmpty() && !state.value.isLoading) {
                // Scrollable, so the pull gesture still reaches PullToRefreshBox with no list.
                Box(
                    modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            Icons.Outlined.FavoriteBorder,
                            contentDescription = null,
                            modifier = Modifier.size(56.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.3f)
                        )
                        Spacer(Modifier.height(16.dp))
                        Text(
                            "还没有收藏",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) { buildClipboardList(state, context, viewModel, onItemClick) }
            }
        }
    }
}

/** The favorite rows, keyed by id. */
internal fun LazyListScope.buildClipboardList(
    state: State<FavoritesState>,
    context: Context,
    viewModel: FavoritesViewModel,
    onItemClick: (String) -> Unit,
) {
    items(state.value.items, key = { it.id }) { item ->
        ClipboardListItem(
            item,
            { copyToClipboard(context, item.displayText) },
            { viewModel.toggleFavorite(item.fingerprint) },
            { viewModel.deleteItem(item.id) },
            { onItemClick(item.id) },
            { viewModel.toggleSelection(item.id) },
            item.id in state.value.selectedIds,
            state.value.isSelectionMode
        )
    }
}

@Composable
internal fun FavoritesSelectionToolbar(
    count: Int,
    onClear: () -> Unit,
    onSelectAll: () -> Unit,
    onDelete: () -> Unit,
    onUnfavorite: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.primaryContainer)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onClear, content = FavoritesScreenSingletons.clearSelectionIcon)
        Text(
            "已选 $count 项",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleSmall
        )
        Spacer(Modifier.weight(1f))
        IconButton(onClick = onSelectAll, content = FavoritesScreenSingletons.selectAllIcon)
        IconButton(onClick = onUnfavorite, content = FavoritesScreenSingletons.batchUnfavoriteIcon)
        IconButton(onClick = onDelete, content = FavoritesScreenSingletons.batchDeleteIcon)
    }
}
