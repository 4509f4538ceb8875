/*
 * Draws the header row of the LAN sync detail view: a title and, only when a diagnostic exists, a
 * copy button that puts the diagnostic's text on the clipboard. The button's click lambda is
 * cached in the composer's remembered slot inside a replace group. Recompositions with the same
 * clipboard manager and diagnostic reuse that lambda. copyDiagnosticToClipboard does the actual
 * copy.
 */
package com.norvonix.android.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.norvonix.android.R
import com.norvonix.android.lan.LanSyncDiagnostic

@Composable
internal fun LanDetailContent(
    context: Context,
    diagnostic: LanSyncDiagnostic?,
    clipboardManager: ClipboardManager,
) {
    // SpaceBetween pushes the title to the start and the copy button to the end; with a null
    // diagnostic the row holds only the title.
    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
        val title = context.getString(R.string.lan_detail_title)
        Text(title, style = MaterialTheme.typography.titleMedium)
        // The copy button is only shown when there is a diagnostic to copy
        if (diagnostic != null) {
            val composer = currentComposer
            // This group must be closed by the endReplaceGroup call below before TextButton is
            // composed, so the remembered slot is read and written inside it.
            composer.startReplaceGroup(-673368704)
            // The click lambda is rebuilt when clipboardManager or diagnostic reports a change, or
            // when the slot still holds Composer.Empty. Otherwise the cached lambda is reused.
            val invalid = composer.changedInstance(clipboardManager) or composer.changed(diagnostic)
            var remembered = composer.rememberedValue()
            if (invalid || remembered === Composer.Empty) {
                // diagnostic is captured after the null check, so the lambda always hands a
                // non-null value to copyDiagnosticToClipboard.
                remembered = { copyDiagnosticToClipboard(clipboardManager, diagnostic) }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            composer.endReplaceGroup()
            TextButton(onClick) {
                val copyLabel = context.getString(R.string.lan_detail_copy)
                Text(copyLabel)
            }
        }
    }
}

/**
 * Replaces the clipboard content with the diagnostic's text, wrapped as an AnnotatedString with no
 * styling.
 */
internal fun copyDiagnosticToClipboard(clipboardManager: ClipboardManager, diagnostic: LanSyncDiagnostic) {
    val text = diagnostic.toDiagnosticText()
    clipboardManager.setText(AnnotatedString(text))
}
