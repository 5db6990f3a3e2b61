/*
 * Renders a selectable pill whose fill, content colour and tonal elevation all switch on selected.
 * The caller owns the selection state, and a tap only calls onClick.
 */
package com.talrovio.volleyform.highlights

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talrovio.volleyform.ui.theme.VFColors

/**
 * A pill-shaped skill chip, for the feed's filter and the upload screen's skill picker. The
 * selected chip is filled with the primary colour.
 */
@Composable
fun SkillChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // RoundedCornerShape(50) is a 50 percent corner, so both ends are full semicircles at any
    // width. The same shape is clipped before clickable, which keeps the ripple inside the pill
    // instead of filling the rectangle.
    Surface(
        shape = RoundedCornerShape(50),
        color = if (selected) VFColors.primary else VFColors.panel,
        contentColor = if (selected) Color.White else VFColors.textSecondary,
        tonalElevation = if (selected) 0.dp else 1.dp,
        modifier = Modifier.clip(RoundedCornerShape(50)).clickable(onClick = onClick),
    ) {
        Text(label, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp))
    }
}
