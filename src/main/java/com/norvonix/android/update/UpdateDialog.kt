/*
 * Asks the user to install a newer release, always offering 立即更新 but offering 稍后 only when the
 * update is not mandatory; both buttons call the caller's callbacks directly.
 */
package com.norvonix.android.update

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 更新提示对话框：显示版本号与更新说明。强制更新时不显示“稍后”，也不能点外部关闭。
 */
@Composable
fun UpdateDialog(
    info: UpdateInfo,
    isMandatory: Boolean,
    onUpdate: () -> Unit,
    onDismiss: () -> Unit
) {
    // Back presses and outside taps reach onDismiss only for optional updates, so a mandatory
    // dialog can be left only through onUpdate.
    AlertDialog(
        onDismissRequest = { if (!isMandatory) onDismiss() },
        title = { Text("发现新版本 v${info.version}") },
        text = {
            Column(Modifier.heightIn(max = 320.dp).verticalScroll(rememberScrollState())) {
                info.releaseDate?.let { Text("发布日期：$it") }
                Text(info.changelog ?: "")
            }
        },
        confirmButton = {
            TextButton(onClick = onUpdate) { Text("立即更新") }
        },
        dismissButton = if (isMandatory) null else {
            { TextButton(onClick = onDismiss) { Text("稍后") } }
        }
    )
}
