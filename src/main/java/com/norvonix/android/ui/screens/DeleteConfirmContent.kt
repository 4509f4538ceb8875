/*
 * Dismiss button for the delete dialog: a text button with rounded corners that only clears the
 * shared showDeleteConfirm flag, closing the dialog without deleting anything.
 */
package com.norvonix.android.ui.screens

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DeleteConfirmContent(
    private val showDeleteConfirm: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = { showDeleteConfirm.value = false },
            shape = RoundedCornerShape(12),
        ) {
            Text("取消")
        }
    }
}
