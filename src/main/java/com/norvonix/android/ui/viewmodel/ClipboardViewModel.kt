/*
 * Keeps the clipboard list screen's state in one StateFlow and fills it from the local clipboard
 * repository, with cloud pushes and pulls through the application's sync service. Every list load
 * goes through fetchItems, which chooses search, type filter or all items from the current state
 * and maps rows to card data. loadItems, refresh and silentRefresh restart at offset zero, while
 * loadMore moves the shared currentOffset forward one page at a time. The application's new-data
 * signal triggers a silent first-page reload that counts items newly above the old top. Favorite
 * and delete actions write locally first, then push to the cloud ignoring failures, then patch the
 * in-memory list.
 */
package com.norvonix.android.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norvonix.android.NorvoNixApplication
import com.norvonix.android.ui.components.ClipboardCardData
import com.norvonix.shared.data.local.LocalClipboardRepository
import com.norvonix.shared.db.Clipboard_items
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ClipboardViewModel : ViewModel() {
    /**
     * Each update replaces the whole state value with a copy, so collectors of state see every
     * change as a new value.
     */
    private val _state = MutableStateFlow(ClipboardListState())
    val state: StateFlow<ClipboardListState> = _state.asStateFlow()

    /**
     * Row offset of the most recently fetched page; loadItems, refresh and silentRefresh reset it
     * to zero, and loadMore advances it by pageSize.
     */
    private var currentOffset: Long = 0L
    private val pageSize: Long = 50L

    init {
        loadItems()
        // Subscribe to new-data signal: silently refresh top items
        viewModelScope.launch {
            // Collection lasts as long as viewModelScope; each emission calls silentRefresh, which
            // may return without doing anything.
            NorvoNixApplication.newDataSignal.collect {
                silentRefresh()
            }
        }
    }

    private suspend fun fetchItems(offset: Long): List<ClipboardCardData> {
        // With no repository available the result is empty, so callers clear the list and set
        // hasMore to false.
        val repo = getRepo() ?: return emptyList()
        val query = _state.value.searchQuery
        val filter = _state.value.filter
        // A non-blank query takes precedence, so the type filter is ignored while searching; e.g.
        // query "abc" with a type filter set runs only the search.
        val items = if (query.isNotBlank()) {
            repo.search(query, pageSize, offset)
        } else if (filter.renderType != null) {
            repo.getByType(filter.renderType!!, pageSize, offset)
        } else {
            repo.getAll(pageSize, offset)
        }
        return items.map { it.toCardData() }
    }

    private fun getRepo(): LocalClipboardRepository? = NorvoNixApplication.localClipboardRepository

    private fun Clipboard_items.toCardData(): ClipboardCardData {
        // The URL-related card fields are parsed from render_data; the stored favorite Long maps
        // to true only when it equals 1.
        val fields = ClipboardCardData.parseUrlFields(render_data)
        return ClipboardCardData(
            id,
            fingerprint,
            render_type,
            render_data,
            search_text,
            source_app,
            content_length,
            favorite == 1L,
            created_at,
            fields.isUrl,
            fields.urlTitle,
            fields.urlDomain,
            fields.urlImage,
            fields.urlFavicon,
            fields.urlSiteName,
            fields.urlAuthor,
        )
    }

    fun loadItems(isRefresh: Boolean = false) {
        viewModelScope.launch {
            // isRefreshing is set only for the refresh variant, while isLoading is set in both
            // cases.
            _state.value = _state.value.copy(isLoading = true, isRefreshing = isRefresh)
            val startTime = if (isRefresh) System.currentTimeMillis() else 0L
            currentOffset = 0
            val results = fetchItems(currentOffset)
            if (isRefresh) {
                val elapsed = System.currentTimeMillis() - startTime
                // Keeps the refresh indicator visible at least 300 ms; a fetch taking 120 ms adds
                // a 180 ms delay.
                if (elapsed < 300) delay(300 - elapsed)
            }
            // hasMore is true only for a full page: 50 results allow another load, 37 do not;
            // exactly 50 total rows cost one extra empty fetch.
            _state.value = _state.value.copy(
                items = results,
                isLoading = false,
                isRefreshing = false,
                hasMore = results.size.toLong() == pageSize,
            )
        }
    }

    fun setSearchQuery(query: String) {
        _state.value = _state.value.copy(searchQuery = query)
        // A changed query or filter always reloads from the first page.
        loadItems()
    }

    fun setFilter(filter: FilterType) {
        _state.value = _state.value.copy(filter = filter)
        loadItems()
    }

    fun toggleFavorite(fingerprint: String) {
        viewModelScope.launch {
            // If the fingerprint is not in the loaded list, nothing is written locally or pushed.
            val item = _state.value.items.find { it.fingerprint == fingerprint } ?: return@launch
            val newFav = !item.favorite
            val now = System.currentTimeMillis()
            // 1) Update local DB
            getRepo()?.updateFavorite(fingerprint, newFav, now)
            // 2) Push to cloud
            try {
                // A failed push is swallowed, so local storage and the UI still change while the
                // cloud keeps the old value.
                NorvoNixApplication.syncService.pushClipboardFavorite(fingerprint, newFav)
            } catch (_: Exception) {}
            // Update UI
            val updated = _state.value.items.map {
                if (it.fingerprint == fingerprint) it.copy(favorite = newFav) else it
            }
            _state.value = _state.value.copy(items = updated)
        }
    }

    fun deleteItem(id: String) {
        viewModelScope.launch {
            val item = _state.value.items.find { it.id == id } ?: return@launch
            val now = System.currentTimeMillis()
            // 1) Soft delete locally
            getRepo()?.softDeleteById(id, now)
            // 2) Push deletion to cloud
            try {
                NorvoNixApplication.syncService.pushClipboardDelete(item.fingerprint)
            } catch (_: Exception) {}
            val updated = _state.value.items.filter { it.id != id }
            // The deleted id is also dropped from the selection so selection counts stay
            // consistent.
            _state.value = _state.value.copy(items = updated, selectedIds = _state.value.selectedIds - id)
        }
    }

    /**
     * Changes only the in-memory list; the repository and cloud are untouched.
     */
    fun removeItemFromList(id: String) {
        val updated = _state.value.items.filter { it.id != id }
        _state.value = _state.value.copy(items = updated)
    }

    // Pull from cloud and reload local list
    fun refresh() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, isRefreshing = true)
            val startTime = System.currentTimeMillis()
            // 1) Pull from cloud first
            try {
                // Pull failures are ignored, and the list is reloaded from the local database
                // either way.
                NorvoNixApplication.syncService.pullFromCloud()
            } catch (_: Exception) {}

            // 2) Reload from local DB
            currentOffset = 0L
            val results = fetchItems(currentOffset)
            val elapsed = System.currentTimeMillis() - startTime
            // Same 300 ms minimum as loadItems, measured here from before the cloud pull.
            if (elapsed < 300) delay(300 - elapsed)
            _state.value = _state.value.copy(
                items = results,
                isLoading = false,
                isRefreshing = false,
                hasMore = results.size.toLong() == pageSize,
                newItemCount = 0,
            )
        }
    }

    /**
     * Background silent refresh triggered by newDataSignal.
     * Does NOT change isLoading / isRefreshing.
     * Reloads the first page and adds the number of items above the previous top item to newItemCount.
     */
    private fun silentRefresh() {
        // The final state write copies this snapshot rather than reading the state again after the
        // fetch.
        val currentState = _state.value
        // Don't refresh if user is in selection mode or actively searching or filtering
        if (currentState.isSelectionMode) return
        if (currentState.searchQuery.isNotBlank()) return
        // Silent reloads happen only on the unfiltered, unsearched list outside selection mode.
        if (currentState.filter != FilterType.ALL) return

        viewModelScope.launch {
            currentOffset = 0L
            val freshItems = fetchItems(0)
            // Count how many items at the top of fresh list are actually new
            val topExistingId = currentState.items.firstOrNull()?.id
            val newItemCount = if (topExistingId != null) {
                val idx = freshItems.indexOfFirst { it.id == topExistingId }
                // If the old top item is now at index 3, three items are new; at index 0 or not
                // found (index -1), the count is 0.
                if (idx > 0) idx else 0
            } else 0
            // The count accumulates across signals until dismissNewItemHint or refresh sets it
            // back to 0.
            _state.value = currentState.copy(
                items = freshItems,
                hasMore = freshItems.size.toLong() == pageSize,
                newItemCount = currentState.newItemCount + newItemCount,
            )
        }
    }

    /** Clear the new-item hint. */
    fun dismissNewItemHint() {
        _state.value = _state.value.copy(newItemCount = 0)
    }

    fun loadMore() {
        val currentState = _state.value
        // Skips while another load runs or after a short page, so pages are neither fetched
        // concurrently nor past the end.
        if (currentState.isLoading || !currentState.hasMore) return
        viewModelScope.launch {
            _state.value = currentState.copy(isLoading = true)
            // From offset 0, this fetches rows 50 through 99.
            currentOffset += pageSize
            val results = fetchItems(currentOffset)
            _state.value = _state.value.copy(
                items = _state.value.items + results,
                isLoading = false,
                hasMore = results.size.toLong() == pageSize,
            )
        }
    }

    // ================================================================
    //  Selection mode
    // ================================================================

    fun toggleSelection(id: String) {
        val current = _state.value.selectedIds
        _state.value = _state.value.copy(
            selectedIds = if (current.contains(id)) current - id else current + id,
        )
    }

    fun selectAll() {
        val current = _state.value
        // Selects only items already loaded, not rows on pages not yet fetched.
        _state.value = current.copy(
            selectedIds = current.items.map { it.id }.toSet(),
        )
    }

    fun clearSelection() {
        _state.value = _state.value.copy(selectedIds = emptySet())
    }

    fun batchDelete() {
        viewModelScope.launch {
            val items = _state.value.items
            // The selection is read when the coroutine starts; each selected item is then written
            // and pushed one at a time.
            val selected = items.filter { it.id in _state.value.selectedIds }
            val now = System.currentTimeMillis()
            for (item in selected) {
                // Without a repository the local write is skipped, but the cloud push is still
                // attempted.
                getRepo()?.softDeleteById(item.id, now)
                try {
                    NorvoNixApplication.syncService.pushClipboardDelete(item.fingerprint)
                } catch (_: Exception) {}
            }
            // Removes whatever is selected at this point and then clears the selection.
            val remaining = _state.value.items.filter { it.id !in _state.value.selectedIds }
            _state.value = _state.value.copy(
                items = remaining,
                selectedIds = emptySet(),
            )
        }
    }

    fun batchFavorite(favorite: Boolean) {
        viewModelScope.launch {
            val items = _state.value.items
            val selected = items.filter { it.id in _state.value.selectedIds }
            val now = System.currentTimeMillis()
            for (item in selected) {
                // Favorites are keyed by fingerprint here, while deletes use id.
                getRepo()?.updateFavorite(item.fingerprint, favorite, now)
                try {
                    NorvoNixApplication.syncService.pushClipboardFavorite(item.fingerprint, favorite)
                } catch (_: Exception) {}
            }
            val updated = _state.value.items.map {
                // Only items still selected when the loop ends get the new favorite value in the
                // UI.
                if (it.id in _state.value.selectedIds) it.copy(favorite = favorite) else it
            }
            _state.value = _state.value.copy(
                items = updated,
                selectedIds = emptySet(),
            )
        }
    }
}
