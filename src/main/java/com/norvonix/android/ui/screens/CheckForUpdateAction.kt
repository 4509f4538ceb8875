package com.norvonix.android.ui.screens

import androidx.compose.runtime.MutableState
import com.norvonix.android.update.UpdateChecker
import com.norvonix.android.update.UpdateInfo

/** Check for update via UpdateChecker. Clears the checking flag, then sets updateInfo if available, otherwise shows no-update dialog. */
internal suspend fun checkForUpdate(
    isCheckingUpdate: MutableState<Boolean>,
    updateInfo: MutableState<UpdateInfo?>,
    showNoUpdateDialog: MutableState<Boolean>,
) {
    // The checking flag is cleared only after the suspended check returns, whichever way it turns
    // out.
    val info = UpdateChecker.checkForUpdate()
    isCheckingUpdate.value = false
    if (info != null) {
        updateInfo.value = info
    } else {
        showNoUpdateDialog.value = true
    }
}
