package com.norvonix.android.ui.screens

import H.H0_2
import L.g0_2
import L.r_2

/**
 * Button content that passes showNoUpdateDialog and false to SettingsScreen$lambda$62 when
 * clicked.
 */
internal class NoUpdateDialogContent(
    private val showNoUpdateDialog: g0_2,
) : (L.n_2, Int) -> Unit {

    override fun invoke(composer: L.n_2, changed: Int) {
        if ((changed and 3) == 2) {
            val composerImpl = composer as r_2
            if (composerImpl.y()) {
                composerImpl.N()
                return
            }
        }
        val composerImpl = composer as r_2
        composerImpl.S(-1561524900)
        var remembered = composerImpl.I()
        // There is no change check here. The lambda is built once, while the slot holds L.m_2.a,
        // and is then reused for later calls.
        if (remembered === L.m_2.a) {
            remembered = { dismissNoUpdateDialog(showNoUpdateDialog) }
            composerImpl.c0(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = remembered as () -> Unit
        composerImpl.q(false)
        H0_2.h(onClick, null, false, null, null, null, null, null, null,
            `ComposableSingletons$SettingsScreenKt`.lambda_1, composerImpl, 805306374)
    }

    companion object {
        private fun dismissNoUpdateDialog(showNoUpdateDialog: g0_2) {
            `SettingsScreen$lambda$62`(showNoUpdateDialog, false)
        }
    }
}
