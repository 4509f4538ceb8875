/*
 * Keeps two composable lambdas as vals of a singleton, so each is created once and the same
 * instance is passed wherever it is used. The button label has a RowScope receiver, which fits
 * content slots that lay their children out in a row. The warning takes no receiver and stacks its
 * lines in a Column.
 */
package com.norvonix.android.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.norvonix.android.ui.theme.NorvoNixDanger

object ComposableSingletons {

    /** The label of the no-update dialog's button. */
    internal val okButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "确定")
    }

    /** 清空全部数据的确认内容：列出将被删除的数据，并以危险色提示操作不可撤销。 */
    internal val clearAllDataWarning: @Composable () -> Unit = {
        Column {
            // The heading uses onSurface and bodyMedium, while the list lines below use the dimmer
            // onSurfaceVariant and the smaller bodySmall, so the list reads as detail under the
            // heading.
            Text(
                text = "此操作将永久删除以下所有数据：",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The 8.dp spacers here and before the final line set the list apart from the heading
            // and the warning; the three list lines have no gap between them.
            Spacer(Modifier.height(8.dp))
            Text(
                text = "• 所有剪贴板记录（含收藏）",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                text = "• 所有缩略图缓存",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                text = "• 所有原图缓存",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(8.dp))
            // Color comes from NorvoNixDanger, not the theme's colorScheme, so the warning stands
            // apart from the other text.
            Text(
                text = "此操作不可撤销！",
                color = NorvoNixDanger,
                style = MaterialTheme.typography.titleSmall,
            )
        }
    }
}
