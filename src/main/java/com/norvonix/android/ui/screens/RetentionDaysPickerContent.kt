/*
 * Shows a retention-day picker: a fixed note, then one clickable row per entry in
 * retentionOptions. The row whose days equal currentDays is highlighted by background, label
 * color, weight and a trailing marker. A click passes that option's days to onSelect through
 * selectOption. Each row's click lambda is cached in the composer's slot and reused until onSelect
 * or the option changes. No selection state is kept here, so the caller must pass the new
 * currentDays back for the highlight to move.
 */
package com.norvonix.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun RetentionDaysPickerContent(
    currentDays: Int,
    onSelect: (Int) -> Unit,
) {
    Column {
        val noteStyle = MaterialTheme.typography.bodySmall
        val noteColor = MaterialTheme.colorScheme.onSurfaceVariant
        // A plain Float turned into dp, used for the note's bottom padding and for each row's
        // horizontal and vertical padding, so changing it moves all of them.
        val spacing = 12f
        Text("\u6536\u85cf\u7684\u5185\u5bb9\u4e0d\u53d7\u4fdd\u7559\u5929\u6570\u9650\u5236",
            Modifier.padding(bottom = spacing.dp), color = noteColor, style = noteStyle)
        for (option in retentionOptions) {
            // Rows are matched by days only. If two options share the same days, both show as
            // selected. If currentDays matches no option, for example 45 when no option has 45, no
            // row is highlighted.
            val selected = option.days == currentDays
            // The clip comes before background and clickable, so the fill and the click ripple
            // both follow the rounded corners (10 percent of the size).
            val rowBase = Modifier.fillMaxWidth().clip(RoundedCornerShape(10))
            // Selected row gets a translucent primary-colored background
            val background = if (selected) {
                MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.35f)
            } else {
                Color.Transparent
            }
            // RectangleShape is enough here because the earlier clip already rounds the corners.
            val rowBackground = rowBase.background(background, RectangleShape)
            val composer = currentComposer
            composer.startReplaceGroup(678585673)
            // The lambda captures option, so each row reports its own days. It is rebuilt when
            // onSelect or option changes, or when the slot holds Composer.Empty.
            val invalid = composer.changed(onSelect) or composer.changed(option)
            var remembered = composer.rememberedValue()
            if (invalid || remembered === Composer.Empty) {
                remembered = { selectOption(onSelect, option) }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            composer.endReplaceGroup()
            // Padding is applied after clickable, so the padded area is part of the touch target.
            val rowModifier = rowBackground.clickable(onClick = onClick).padding(horizontal = spacing.dp, vertical = spacing.dp)
            Row(rowModifier, Arrangement.SpaceBetween, Alignment.CenterVertically) {
                val label = option.label
                val optionStyle = MaterialTheme.typography.bodyLarge
                // For example, with currentDays 30 and an option of 30 days, that row gets
                // SemiBold, the primary color and the marker. Every other row gets Normal and
                // onSurface.
                val fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
                val labelColor: Color
                if (selected) {
                    labelColor = MaterialTheme.colorScheme.primary
                } else {
                    labelColor = MaterialTheme.colorScheme.onSurface
                }
                Text(label, color = labelColor, fontWeight = fontWeight, style = optionStyle)
                // The marker is added only on the selected row; SpaceBetween places it at the
                // row's end.
                if (selected) {
                    Text("\u2713", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * Only the option's days are forwarded, so onSelect never sees the label or the option object.
 */
private fun selectOption(onSelect: (Int) -> Unit, option: RetentionOption) {
    onSelect(option.days)
}
