/*
 * Keeps the four 20dp icons used by the favorites screen's multi-select actions as stored
 * composable lambdas that module code can reassign. Unlike the others, the delete icon carries a
 * danger tint.
 */
package com.norvonix.android.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norvonix.android.ui.components.BatchIcons
import com.norvonix.android.ui.components.SelectionIcons
import com.norvonix.android.ui.icons.AppIcons
import com.norvonix.android.ui.icons.DeleteIcons
import com.norvonix.android.ui.theme.NorvoNixDanger

/**
 * FavoritesScreen 多选操作使用的图标。
 */
object FavoritesScreenSingletons {
  /**
   * All four icons share the 20dp size, so the action row stays even; resizing one means editing
   * its field alone.
   */
  internal var clearSelectionIcon: @Composable () -> Unit = {
    Icon(AppIcons.Close, contentDescription = "取消选择", modifier = Modifier.size(20.dp))
  }

  internal var selectAllIcon: @Composable () -> Unit = {
    Icon(SelectionIcons.SelectAll, contentDescription = "全选", modifier = Modifier.size(20.dp))
  }

  internal var batchUnfavoriteIcon: @Composable () -> Unit = {
    Icon(BatchIcons.ClearSelection, contentDescription = "批量取消收藏", modifier = Modifier.size(20.dp))
  }

  /**
   * Only this icon sets a tint, using NorvoNixDanger; the other three take the ambient content
   * colour.
   */
  internal var batchDeleteIcon: @Composable () -> Unit = {
    Icon(DeleteIcons.Delete, contentDescription = "批量删除", modifier = Modifier.size(20.dp), tint = NorvoNixDanger)
  }
}
