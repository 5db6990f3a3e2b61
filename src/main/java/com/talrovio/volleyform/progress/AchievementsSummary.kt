/*
 * Shows a rounded panel with a title, an "N of M unlocked" line and a bar of the same ratio. M is
 * the length of the passed list and N is the caller's count, taken as given.
 */
package com.talrovio.volleyform.progress

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talrovio.volleyform.ui.theme.VFColors

/**
 * Header over the badge grid: how many of all achievements are unlocked, as text and as a bar.
 */
@Composable
fun AchievementsSummary(unlocked: Int, all: List<Achievement>) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(VFColors.panel)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("Achievements", color = VFColors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text("$unlocked of ${all.size} unlocked", color = VFColors.primary, fontSize = 13.sp)
        // The ratio is worked out in floating point, so 3 of 12 gives 0.25 rather than integer 0.
        // Passing it as a lambda lets the indicator read it when it draws.
        LinearProgressIndicator(
            progress = { unlocked.toFloat() / all.size },
            modifier = Modifier.fillMaxWidth(),
            color = VFColors.primary,
        )
    }
}
