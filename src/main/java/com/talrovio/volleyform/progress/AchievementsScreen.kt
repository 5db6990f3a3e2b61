/*
 * Shows the achievements screen. It reads the analysis history from the repository, turns it into
 * achievements with Achievements.compute, and lays them out in a two-column grid. A summary row
 * spans the full width at the top, with one badge per achievement below it. Each badge shows
 * locked or unlocked styling, plus either a progress bar or an unlocked label.
 */
package com.talrovio.volleyform.progress

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talrovio.volleyform.analyze.AnalysisRepository
import com.talrovio.volleyform.ui.theme.VFColors

import kotlinx.coroutines.flow.catch

/** Grid of all available achievements with unlock progress. */
@Composable
fun AchievementsScreen(repository: AnalysisRepository = remember { AnalysisRepository() }) {
    // Wrapping the flow in remember keeps the same flow across recompositions, so collectAsState
    // doesn't resubscribe each time. If the flow fails, catch emits an empty list so the screen
    // renders empty instead of crashing, and it also starts from the empty initial value.
    val history by remember { repository.history().catch { emit(emptyList()) } }
        .collectAsState(initial = emptyList())
    // Keyed on history, so achievements are recomputed only when a new history list arrives, not
    // on every recomposition.
    val achievements = remember(history) { Achievements.compute(history) }
    val unlocked = achievements.count { it.unlocked }

    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Spanning both columns puts the summary on its own full-width row above the badges.
        item(span = { GridItemSpan(2) }) {
            AchievementsSummary(unlocked = unlocked, all = achievements)
        }
        // Each key comes from the achievement type and must be unique, since lazy grids reject
        // duplicate keys; stable keys also keep item identity when the list changes.
        items(achievements, key = { it.type.key }) { a ->
            AchievementBadge(a)
        }
    }
}

@Composable
private fun AchievementBadge(a: Achievement) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(VFColors.panel)
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The 28dp corner radius is half of the 56dp size, so the icon is a circle. Locked badges
        // get the neutral panel2 background and drop to 45% opacity.
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(28.dp))
                .background(
                    if (a.unlocked) a.type.color.copy(alpha = 0.2f) else VFColors.panel2
                )
                .alpha(if (a.unlocked) 1f else 0.45f),
            contentAlignment = Alignment.Center,
        ) {
            Text(text = a.type.emoji, fontSize = 26.sp)
        }
        Text(
            text = a.type.displayName,
            color = if (a.unlocked) VFColors.textPrimary else VFColors.textSecondary,
            fontSize = 14.sp, fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Text(
            text = a.type.description,
            color = VFColors.textSecondary, fontSize = 11.sp, textAlign = TextAlign.Center,
        )
        // A locked achievement with zero progress shows neither a bar nor a label. For example,
        // progress 3 with goal 10 shows the bar and "3/10", and unlocked shows only the check
        // label.
        if (!a.unlocked && a.progress > 0) {
            LinearProgressIndicator(
                progress = { a.progressPercent },
                modifier = Modifier.fillMaxWidth(),
                color = a.type.color,
            )
            Text("${a.progress}/${a.type.goal}", color = VFColors.textSecondary, fontSize = 10.sp)
        } else if (a.unlocked) {
            Text("Unlocked ✓", color = a.type.color, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
