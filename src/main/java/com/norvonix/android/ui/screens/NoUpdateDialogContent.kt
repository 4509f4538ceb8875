package com.norvonix.android.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Button content that sets showNoUpdateDialog to false when
 * clicked.
 */
@Composable
internal fun NoUpdateDialogContent(
    showNoUpdateDialog: MutableState<Boolean>,
) {
    // There is no change check here. The lambda is built once, on first composition,
    // and is then reused for later calls.
    val onClick = remember { { dismissNoUpdateDialog(showNoUpdateDialog) } }
    TextButton(onClick, content = ComposableSingletons.lambda1)
}

internal fun dismissNoUpdateDialog(showNoUpdateDialog: MutableState<Boolean>) {
    showNoUpdateDialog.value = false
}
