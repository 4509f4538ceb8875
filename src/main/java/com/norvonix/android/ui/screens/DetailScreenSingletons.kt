/*
 * Holds the icons, button labels and delete-confirmation texts for the detail screen as composable
 * lambdas in one object, so callers pass the same stored instance on every composition instead of
 * building a new lambda. Each field is an internal var, so code in the same module can swap any
 * one of them, and later reads get the new value. Theme colours and text styles are read only when
 * a lambda runs, so they follow the theme around the call site.
 */
package com.norvonix.android.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.norvonix.android.ui.icons.AppIcons
import com.norvonix.android.ui.icons.ContentIcons

/**
 * DetailScreen 中复用的图标、按钮文字和删除确认对话框文本。
 */
object DetailScreenSingletons {
  /**
   * No tint is given, so Icon uses its default, the ambient content colour of the surrounding
   * container.
   */
  internal var backIcon: @Composable () -> Unit = {
    Icon(AppIcons.ArrowBack, contentDescription = "返回")
  }

  /**
   * The tint is looked up when the icon is drawn, so it follows a theme change without reassigning
   * this field.
   */
  internal var copyIcon: @Composable () -> Unit = {
    Icon(
      ContentIcons.Copy,
      contentDescription = "复制",
      tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
  }

  internal var moreIcon: @Composable () -> Unit = {
    Icon(
      Icons.Filled.MoreVert,
      contentDescription = "更多",
      tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
  }

  /**
   * The RowScope receiver matches the content slot of Material3 buttons, so this and cancelLabel can
   * be passed straight in as button labels.
   */
  internal var deleteLabel: @Composable RowScope.() -> Unit = {
    Text("删除")
  }

  internal var cancelLabel: @Composable RowScope.() -> Unit = {
    Text("取消")
  }

  internal var deleteConfirmTitle: @Composable () -> Unit = {
    Text("确认删除", style = MaterialTheme.typography.titleMedium)
  }

  internal var deleteConfirmText: @Composable () -> Unit = {
    Text("删除后无法恢复，确定要删除吗？", style = MaterialTheme.typography.bodyMedium)
  }

  /**
   * The two close icons are identical but kept as separate fields, so either viewer's icon can be
   * replaced alone; the fixed DarkGray ignores the theme's colour scheme.
   */
  internal var bitmapViewerCloseIcon: @Composable () -> Unit = {
    Icon(AppIcons.Close, contentDescription = "关闭", modifier = Modifier.size(28.dp), tint = Color.DarkGray)
  }

  internal var imageViewerCloseIcon: @Composable () -> Unit = {
    Icon(AppIcons.Close, contentDescription = "关闭", modifier = Modifier.size(28.dp), tint = Color.DarkGray)
  }
}
