/*
 * Defines the loading row for the bottom of the history list as a LazyItemScope lambda, so it can
 * be passed straight in as a lazy list item's content.
 */
package com.norvonix.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 历史列表底部的加载指示项。
 */
internal val HistoryLoadingItem: @Composable LazyItemScope.() -> Unit = {
  Box(Modifier.fillMaxWidth().height(48.dp), contentAlignment = Alignment.Center) {
    // No progress value is passed, so the spinner is indeterminate; it is 20dp, centred in a
    // full-width 48dp box.
    CircularProgressIndicator(
      modifier = Modifier.size(20.dp),
      color = MaterialTheme.colorScheme.primary,
      strokeWidth = 2.dp
    )
  }
}
