/*
 * Reads one clipboard record and its full text from the local repository and publishes them to the
 * two state holders that the detail sheet reads.
 */
package com.norvonix.android.ui.screens

import androidx.compose.runtime.MutableState

import com.norvonix.android.NorvoNixApplication
import com.norvonix.android.ui.components.ClipboardCardData

/**
 * 从本地存储加载单条记录及其完整文本，并写入对应的状态。
 */
suspend fun loadDetailItem(
    itemId: String,
    fullText: MutableState<String?>,
    item: MutableState<ClipboardCardData?>,
) {
    // If the repository is unavailable, the function returns without touching either state, so
    // earlier values stay in place.
    val repo = NorvoNixApplication.localClipboardRepository ?: return

    val entity = repo.findById(itemId) ?: return
    val fetchedContent: String? = repo.getFullText(entity.id)

    fullText.value = fetchedContent
    val parsed = ClipboardCardData.parseUrlFields(entity.render_data)
    // Arguments are positional and must follow ClipboardCardData's parameter order. Favorite is
    // stored as a Long, and only 1 maps to true.
    item.value = ClipboardCardData(
        entity.id,
        entity.fingerprint,
        entity.render_type,
        entity.render_data,
        entity.search_text,
        entity.source_app,
        entity.content_length,
        entity.favorite == 1L,
        entity.created_at,
        parsed.isUrl,
        parsed.urlTitle,
        parsed.urlDomain,
        parsed.urlImage,
        parsed.urlFavicon,
        parsed.urlSiteName,
        parsed.urlAuthor,
    )
}
