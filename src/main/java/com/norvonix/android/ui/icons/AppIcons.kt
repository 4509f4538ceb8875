package com.norvonix.android.ui.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.ui.graphics.vector.ImageVector

/** 通用图标：返回、关闭。 */
object AppIcons {
    val ArrowBack: ImageVector get() = Icons.AutoMirrored.Filled.ArrowBack
    val Close: ImageVector get() = Icons.Filled.Close
}

/** 内容操作图标：复制。 */
object ContentIcons {
    val Copy: ImageVector get() = Icons.Filled.ContentCopy
}

/** 删除图标。 */
object DeleteIcons {
    val Delete: ImageVector get() = Icons.Filled.Delete
}
