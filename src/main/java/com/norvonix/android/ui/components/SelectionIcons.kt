package com.norvonix.android.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.ui.graphics.vector.ImageVector

/** 多选图标：全选。 */
object SelectionIcons {
    val SelectAll: ImageVector get() = Icons.Filled.SelectAll
}

/** 批量操作图标：批量取消收藏。 */
object BatchIcons {
    val ClearSelection: ImageVector get() = Icons.Outlined.StarBorder
}
