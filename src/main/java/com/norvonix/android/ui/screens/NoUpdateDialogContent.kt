package com.norvonix.android.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer

/**
 * Button content that sets showNoUpdateDialog to false when
 * clicked.
 */
@Composable
internal fun NoUpdateDialogContent(
    showNoUpdateDialog: MutableState<Boolean>,
) {
    val composer = currentComposer
    composer.startReplaceGroup(-1561524900)
    var remembered = composer.rememberedValue()
    // There is no change check here. The lambda is built once, while the slot holds Composer.Empty,
    // and is then reused for later calls.
    if (remembered === Composer.Empty) {
        remembered = { dismissNoUpdateDialog(showNoUpdateDialog) }
        composer.updateRememberedValue(remembered)
    }
    @Suppress("UNCHECKED_CAST")
    val onClick = remembered as () -> Unit
    composer.endReplaceGroup()
    TextButton(onClick, content = ComposableSingletons.okButtonLabel)
}

internal fun dismissNoUpdateDialog(showNoUpdateDialog: MutableState<Boolean>) {
    showNoUpdateDialog.value = false
}
