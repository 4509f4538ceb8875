package com.norvonix.android.ui.screens

import H.C2_2
import H.L2_2
import H.M2_2
import H.Z_2
import H.b0_2
import L.r_2
import com.norvonix.android.ComposeHelpers
import e0.M_2
import s.P_2

/**
 * A column listing retentionOptions. Each entry whose days equal currentDays is highlighted, and
 * clicking a row reports that row's days through onSelect.
 */
internal class RetentionDaysPickerContent(
    private val currentDays: Int,
    private val onSelect: (Int) -> Unit,
) : (L.n_2, Int) -> Unit {

    override fun invoke(composer: L.n_2, changed: Int) {
        if ((changed and 3) == 2) {
            val composerImpl = composer as r_2
            if (composerImpl.y()) {
                composerImpl.N()
                return
            }
        }
        val baseModifier = X.n_2.b
        val columnMeasurePolicy = s.r_2.a(s.j_2.c, X.b_2.u, composer, 0)
        val composerImpl = composer as r_2
        val compositeKeyHash = composerImpl.P
        val localMap = composerImpl.n()
        val columnModifier = X.a_2.d(composer, baseModifier)
        val nodeFactory = w0.i_2.b
        // This is read once and reused for each row's check inside the loop.
        val hasValidApplier = composerImpl.a is L.e_2
        if (!hasValidApplier) {
            L.d_2.I()
        }
        composerImpl.W()
        if (composerImpl.O) {
            composerImpl.m(nodeFactory)
        } else {
            composerImpl.f0()
        }
        L.d_2.V(w0.i_2.e, composer, columnMeasurePolicy)
        L.d_2.V(w0.i_2.d, composer, localMap)
        val setCompositeKeyHash = w0.i_2.f
        if (composerImpl.O || composerImpl.I() != compositeKeyHash) {
            ComposeHelpers.applyLayout(compositeKeyHash, composerImpl, compositeKeyHash, setCompositeKeyHash)
        }
        L.d_2.V(w0.i_2.c, composer, columnModifier)
        val noteStyle = (composerImpl.l(M2_2.a) as L2_2).l
        val noteColor = (composerImpl.l(b0_2.a) as Z_2).s
        // The same 12f serves as the note's bottom padding and as both padding values of every
        // row.
        val spacing = 12f
        C2_2.b("\u6536\u85cf\u7684\u5185\u5bb9\u4e0d\u53d7\u4fdd\u7559\u5929\u6570\u9650\u5236",
            androidx.compose.foundation.layout.b_2.k(baseModifier, 0.0f, 0.0f, 0.0f, spacing, 7), noteColor, 0L, null,
            null, null, 0L, null, null, 0L, 0, false, 0, 0, null, noteStyle, composer, 54, 0, 65528)
        composerImpl.S(1773332359)
        // If no option matches currentDays, no row gets the background or the check mark. Options
        // sharing the same days value are all marked.
        for (option in retentionOptions) {
            val selected = option.days == currentDays
            val rowBase = b0.e_2.n(androidx.compose.foundation.layout.c_2.a, x.e_2.a(10))
            composerImpl.S(1773341654)
            // Selected row gets a translucent primary-colored background
            val background = if (selected) {
                e0.v_2.b(0.35f, (composerImpl.l(b0_2.a) as Z_2).c)
            } else {
                e0.v_2.f
            }
            composerImpl.q(false)
            val rowBackground = androidx.compose.foundation.a_2.b(rowBase, background, M_2.a)
            composerImpl.S(678585673)
            // The lambda captures option, so each row reports its own days. It is rebuilt when
            // onSelect or option changes, or when the slot holds L.m_2.a.
            val invalid = composerImpl.g(onSelect) or composerImpl.g(option)
            var remembered = composerImpl.I()
            if (invalid || remembered === L.m_2.a) {
                remembered = { selectOption(onSelect, option) }
                composerImpl.c0(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            composerImpl.q(false)
            val rowModifier = androidx.compose.foundation.layout.b_2.h(
                androidx.compose.foundation.a_2.e(rowBackground, false, null, onClick, 7), spacing, spacing)
            val rowMeasurePolicy = P_2.a(s.j_2.f, X.b_2.s, composer, 54)
            val rowKeyHash = composerImpl.P
            val rowLocalMap = composerImpl.n()
            val rowMaterialized = X.a_2.d(composer, rowModifier)
            val rowFactory = w0.i_2.b
            if (!hasValidApplier) {
                L.d_2.I()
            }
            composerImpl.W()
            if (composerImpl.O) {
                composerImpl.m(rowFactory)
            } else {
                composerImpl.f0()
            }
            L.d_2.V(w0.i_2.e, composer, rowMeasurePolicy)
            L.d_2.V(w0.i_2.d, composer, rowLocalMap)
            val setRowKeyHash = w0.i_2.f
            if (composerImpl.O || composerImpl.I() != rowKeyHash) {
                ComposeHelpers.applyLayout(rowKeyHash, composerImpl, rowKeyHash, setRowKeyHash)
            }
            L.d_2.V(w0.i_2.c, composer, rowMaterialized)
            val label = option.label
            val optionStyle = (composerImpl.l(M2_2.a) as L2_2).j
            val fontWeight = if (selected) K0.k_2.m else K0.k_2.k
            val labelColor: Long
            // Each branch opens a group with its own key, and both are closed by the single
            // q(false) that follows.
            if (selected) {
                composerImpl.S(-716035466)
                labelColor = (composerImpl.l(b0_2.a) as Z_2).a
            } else {
                composerImpl.S(-716034216)
                labelColor = (composerImpl.l(b0_2.a) as Z_2).q
            }
            composerImpl.q(false)
            C2_2.b(label, null, labelColor, 0L, null, fontWeight, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                optionStyle, composer, 0, 0, 65498)
            // This group is opened even for unselected rows, so the q(false) after the check mark
            // always has a match.
            composerImpl.S(-716032119)
            if (selected) {
                C2_2.b("\u2713", null, (composerImpl.l(b0_2.a) as Z_2).a, 0L, null, K0.k_2.n, null, 0L, null, null,
                    0L, 0, false, 0, 0, null, null, composer, 196614, 0, 131034)
            }
            composerImpl.q(false)
            // q(true) closes the row node. The pair after the loop closes the loop group and the
            // column node.
            composerImpl.q(true)
        }
        composerImpl.q(false)
        composerImpl.q(true)
    }

    companion object {
        private fun selectOption(onSelect: (Int) -> Unit, option: RetentionOption) {
            // Only the days value reaches the caller, not the option itself.
            onSelect(option.days)
        }
    }
}
