/*
 * Holds the favorites screen's state as a StateFlow and keeps it in step with the local clipboard
 * repository and the sync service. Loading turns up to 200 repository favorites into
 * ClipboardCardData, parsing each item's URL fields from its render data. The toggle, batch and
 * delete actions write to the repository, push the change to sync, then patch the in-memory list
 * instead of reloading. Selection is a set of ids in the same state; the batch actions act on it
 * and then clear it. Sync exceptions are caught and ignored, so the local change stands either
 * way.
 */
package com.norvonix.android.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norvonix.android.NorvoNixApplication
import com.norvonix.android.ui.components.ClipboardCardData
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FavoritesViewModel : ViewModel() {

    /**
     * A getter, so the repository is read afresh on each use; when it is null, loads give an empty
     * list and writes are skipped.
     */
    private val repo get() = NorvoNixApplication.localClipboardRepository

    private val _state = MutableStateFlow(FavoritesState())
    val state: StateFlow<FavoritesState> = _state.asStateFlow()

    init {
        loadFavorites()
    }

    fun loadFavorites(isRefresh: Boolean = false) {
        viewModelScope.launch {
            // isLoading turns on at once, but isRefreshing is true only for a pull-to-refresh.
            _state.value = _state.value.copy(isLoading = true, isRefreshing = isRefresh)
            val minDelayMs =
                if (isRefresh) 300L else 0L
            // Only a refresh records a start time, because only a refresh enforces the 300 ms
            // minimum.
            val startTime = if (isRefresh) System.currentTimeMillis() else 0L
            val items = repo?.getFavorites(limit = 200)?.map { item ->
                val urlFields = ClipboardCardData.parseUrlFields(item.render_data)
                // favorite is true only when the stored value is exactly 1.
                ClipboardCardData(
                    id = item.id,
                    fingerprint = item.fingerprint,
                    renderType = item.render_type,
                    renderData = item.render_data,
                    searchText = item.search_text,
                    sourceApp = item.source_app,
                    contentLength = item.content_length,
                    favorite = item.favorite == 1L,
                    createdAt = item.created_at,
                    isUrl = urlFields.isUrl,
                    urlTitle = urlFields.urlTitle,
                    urlDomain = urlFields.urlDomain,
                    urlImage = urlFields.urlImage,
                    urlFavicon = urlFields.urlFavicon,
                    urlSiteName = urlFields.urlSiteName,
                    urlAuthor = urlFields.urlAuthor
                )
            } ?: emptyList()
            // A refresh keeps the loading indicator visible for a minimum time
            if (isRefresh) {
                // If a refresh load took 120 ms, this waits the remaining 180 ms, so the indicator
                // stays visible for 300 ms in total.
                val elapsed = System.currentTimeMillis() - startTime
                if (elapsed < minDelayMs) delay(minDelayMs - elapsed)
            }
            // Builds a fresh FavoritesState instead of copying, so any field not passed here,
            // including selectedIds and isRefreshing, takes its default.
            _state.value = FavoritesState(items = items, isLoading = false)
        }
    }

    fun toggleFavorite(fingerprint: String) {
        viewModelScope.launch {
            // Only items already in the loaded list can be toggled; an unknown fingerprint does
            // nothing.
            val item = _state.value.items.find { it.fingerprint == fingerprint } ?: return@launch
            val newValue = !item.favorite
            val now = System.currentTimeMillis()
            repo?.updateFavorite(fingerprint, newValue, now)
            try {
                NorvoNixApplication.syncService.pushClipboardFavorite(fingerprint, newValue)
            } catch (_: Exception) {}
            // Unfavoriting drops the item from this list, since the list shows favorites only.
            // Favoriting only flips the flag in place.
            if (!newValue) {
                _state.value = _state.value.copy(items = _state.value.items.filter { it.fingerprint != fingerprint })
            } else {
                _state.value =
                    _state.value.copy(items = _state.value.items.map { if (it.fingerprint == fingerprint) it.copy(favorite = newValue) else it })
            }
            // The history list reloads its stars on this signal.
            NorvoNixApplication.newDataSignal.tryEmit("favorite")
        }
    }

    fun refresh() = loadFavorites(true)

    /**
     * Changes only the displayed list; the repository and sync are untouched.
     */
    fun removeItemFromList(id: String) {
        _state.value = _state.value.copy(items = _state.value.items.filter { it.id != id })
    }

    fun selectAll() {
        _state.value = _state.value.copy(selectedIds = _state.value.items.map { it.id }.toSet())
    }

    /**
     * Adds the id if absent, removes it if present.
     */
    fun toggleSelection(id: String) {
        val current = _state.value.selectedIds
        _state.value =
            _state.value.copy(selectedIds = if (id in current) current - id else current + id)
    }

    fun clearSelection() {
        _state.value = _state.value.copy(selectedIds = emptySet())
    }

    fun batchUnfavorite() {
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            // Every selected item gets the same timestamp, and the items are written and pushed
            // one after another.
            _state.value.items.filter { it.id in _state.value.selectedIds }
                .forEach { item ->
                    repo?.updateFavorite(item.fingerprint, false, now)
                    try {
                        NorvoNixApplication.syncService.pushClipboardFavorite(item.fingerprint, false)
                    } catch (_: Exception) {
                    }
                }
            // Removes exactly the items that were selected, then empties the selection.
            _state.value = _state.value.copy(
                items = _state.value.items.filter { it.id !in _state.value.selectedIds },
                selectedIds = emptySet()
            )
            NorvoNixApplication.newDataSignal.tryEmit("favorite")
        }
    }

    fun batchDelete() {
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            _state.value.items.filter { it.id in _state.value.selectedIds }
                .forEach { item ->
                    repo?.softDeleteById(item.id, now)
                    try {
                        NorvoNixApplication.syncService.pushClipboardDelete(item.fingerprint)
                    } catch (_: Exception) {
                    }
                }
            _state.value = _state.value.copy(
                items = _state.value.items.filter { it.id !in _state.value.selectedIds },
                selectedIds = emptySet()
            )
        }
    }

    fun deleteItem(id: String) {
        viewModelScope.launch {
            // A missing id does nothing. The fingerprint is taken here because the sync push is
            // keyed by fingerprint, not id.
            val item = _state.value.items.find { it.id == id } ?: return@launch
            val now = System.currentTimeMillis()
            repo?.softDeleteById(id, now)
            try {
                NorvoNixApplication.syncService.pushClipboardDelete(item.fingerprint)
            } catch (_: Exception) {
            }
            _state.value = _state.value.copy(items = _state.value.items.filter { it.id != id })
        }
    }
}
