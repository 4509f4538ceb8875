package com.norvonix.android.ui.screens

import H.C2_2
import H.H0_2
import H.L2_2
import H.M2_2
import L.r_2
import android.content.Context
import com.norvonix.android.ComposeHelpers
import com.norvonix.android.R
import com.norvonix.android.lan.LanSyncDiagnostic
import s.P_2
import s.S_2
import x0.d0_2

/**
 * Content for the LAN detail row. It holds the context for string lookups, an optional diagnostic,
 * and the clipboard manager used by the copy action.
 */
internal class LanDetailContent(
    private val context: Context,
    private val diagnostic: LanSyncDiagnostic?,
    private val clipboardManager: d0_2,
) : (L.n_2, Int) -> Unit {

    override fun invoke(composer: L.n_2, changed: Int) {
        // The body is skipped through N() only when the low two bits of changed equal 2 and y() is
        // true. Any other combination runs the full body.
        if ((changed and 3) == 2) {
            val composerImpl = composer as r_2
            if (composerImpl.y()) {
                composerImpl.N()
                return
            }
        }
        val fillModifier = androidx.compose.foundation.layout.c_2.a
        val rowMeasurePolicy = P_2.a(s.j_2.f, X.b_2.s, composer, 54)
        val composerImpl = composer as r_2
        val compositeKeyHash = composerImpl.P
        val localMap = composerImpl.n()
        val rowModifier = X.a_2.d(composer, fillModifier)
        val nodeFactory = w0.i_2.b
        if (composerImpl.a !is L.e_2) {
            L.d_2.I()
        }
        composerImpl.W()
        if (composerImpl.O) {
            composerImpl.m(nodeFactory)
        } else {
            composerImpl.f0()
        }
        L.d_2.V(w0.i_2.e, composer, rowMeasurePolicy)
        L.d_2.V(w0.i_2.d, composer, localMap)
        val setCompositeKeyHash = w0.i_2.f
        // applyLayout runs on insertion, or when the stored slot value no longer equals
        // compositeKeyHash.
        if (composerImpl.O || composerImpl.I() != compositeKeyHash) {
            ComposeHelpers.applyLayout(compositeKeyHash, composerImpl, compositeKeyHash, setCompositeKeyHash)
        }
        L.d_2.V(w0.i_2.c, composer, rowModifier)
        val title = context.getString(R.string.lan_detail_title)
        val typographyLocal = M2_2.a
        C2_2.b(title, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
            (composerImpl.l(typographyLocal) as L2_2).h, composer, 0, 0, 65534)
        // This group is closed by the q(false) below whether or not diagnostic is null, so both
        // paths leave the groups balanced.
        composerImpl.S(-673371398)
        // The copy button is only shown when there is a diagnostic to copy
        if (diagnostic != null) {
            composerImpl.S(-673368704)
            // The click lambda is rebuilt when clipboardManager or diagnostic reports a change, or
            // when the slot still holds L.m_2.a. Otherwise the cached lambda is reused.
            val invalid = composerImpl.i(clipboardManager) or composerImpl.g(diagnostic)
            var remembered = composerImpl.I()
            if (invalid || remembered === L.m_2.a) {
                remembered = { copyDiagnosticToClipboard(clipboardManager, diagnostic) }
                composerImpl.c0(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            composerImpl.q(false)
            H0_2.h(onClick, null, false, null, null, null, null, null, null,
                T.h_2.b(2094349638, { _: S_2, labelComposer: L.n_2, labelChanged: Int ->
                    if ((labelChanged and 0x11) == 16) {
                        val labelComposerImpl = labelComposer as r_2
                        if (labelComposerImpl.y()) {
                            labelComposerImpl.N()
                            return@b
                        }
                    }
                    val copyLabel = context.getString(R.string.lan_detail_copy)
                    C2_2.b(copyLabel, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        labelComposer, 0, 0, 131070)
                }, composer), composer, 805306368)
        }
        composerImpl.q(false)
        // q(true) closes the node opened by W() above.
        composerImpl.q(true)
    }

    companion object {
        /**
         * diagnostic is non-null here, because the button is built only inside the non-null
         * branch.
         */
        private fun copyDiagnosticToClipboard(clipboardManager: d0_2, diagnostic: LanSyncDiagnostic) {
            val text = diagnostic.toDiagnosticText()
            (clipboardManager as x0.g_2).a(F0.f_2(text, null, 6))
        }
    }
}
