/*
 * Builds the Training tab as one lazy list: a title, three navigation rows that forward taps to
 * the caller's lambdas, a Drills heading and hint, then one card per entry of TRAINING_DRILLS in
 * list order. No state is kept here, and navigation belongs to whoever passes the three callbacks.
 * Each drill card opens that drill's video on YouTube through the platform URI handler, so the
 * cards' content and links come only from the constant.
 */
package com.talrovio.volleyform.training

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talrovio.volleyform.profile.ProfileRow
import com.talrovio.volleyform.ui.theme.VFColors

/**
 * One drill per skill, in the order of ReferenceLibrary.SKILLS. Each youtubeId is one of that
 * skill's reference videos in ReferenceLibrary.
 */
val TRAINING_DRILLS = listOf(
    Drill("Wall Setting", "Stand an arm's length from a wall and set it back to yourself. Hands up early in a triangle, all 10 fingers, extend toward the target.", "10 min", 1, "s01G3EwAIvQ"),
    Drill("Approach Footwork", "4-step approach without the ball: start slow, make the penultimate step the longest and lowest, swing the arms back then explode up.", "15 min", 2, "PWRvl89lRNM"),
    Drill("Zone Serving", "Serve 10 balls into each of the 6 zones. Same routine, same toss, every serve.", "20 min", 2, "j-SF4bAW5xU"),
    Drill("Block Footwork", "Shuffle and crossover along the net, square your shoulders, then jump and press your hands over. Land on both feet.", "10 min", 3, "NWpZ1FPeoYk"),
    Drill("Platform Passing", "A partner tosses to either side. Move your feet first, then angle the platform to the target. 3 sets of 20.", "15 min", 1, "E-EvJOG4-qc"),
)

// Training: entries to the Mental Game, Reference Library and Research routes, then the drills.
@Composable
fun TrainingScreen(
    onMentalTraining: () -> Unit,
    onReferenceTraining: () -> Unit,
    onResearchTraining: () -> Unit,
) {
    // contentPadding pads the list content, so the 20 dp margin scrolls with the items. spacedBy
    // puts 12 dp between every item, headings included.
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { Text("Training", color = VFColors.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge) }
        item { ProfileRow("🧠", "Mental Game", "Routines, focus, and the next-point mindset", onMentalTraining) }
        item { ProfileRow("🎓", "Learn from the Pros", "World-class technique, all 5 skills", onReferenceTraining) }
        item { ProfileRow("📚", "Grow Your Knowledge", "Cited sports-science research, in plain language.", onResearchTraining) }
        item { Text("Drills", modifier = Modifier.padding(top = 10.dp), color = VFColors.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge) }
        item { Text("One drill per skill. Tap to watch a pro on YouTube.", color = VFColors.textSecondary, fontSize = 13.sp) }
        // With no key given, each card is keyed by its position in TRAINING_DRILLS; the list is a
        // constant, so positions stay stable.
        items(TRAINING_DRILLS) { DrillCard(it) }
    }
}

/**
 * Shows one drill as a single tappable row: a drawn play thumbnail, then the name, the duration
 * and level line, and the description.
 */
@Composable
private fun DrillCard(drill: Drill) {
    // Read during composition, because a composition local can't be read inside the click lambda,
    // which runs later.
    val uriHandler = LocalUriHandler.current
    // Modifier order matters here. clip comes before background and clickable so the fill and the
    // ripple share the 14 dp corners, and padding comes after clickable so the padded edge is
    // tappable too. The tap builds the watch address from drill.youtubeId.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(VFColors.panel)
            .clickable { uriHandler.openUri("https://www.youtube.com/watch?v=${drill.youtubeId}") }
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 54 dp square drawn with a two-colour gradient and a play glyph, so the card needs no
        // image from the network.
        Box(
            modifier = Modifier
                .size(54.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(Brush.linearGradient(listOf(Color(0xFF2DE2C4), Color(0xFF17A98C)))),
            contentAlignment = Alignment.Center,
        ) {
            Text("▶", color = Color.White, fontSize = 20.sp)
        }
        Spacer(Modifier.size(12.dp))
        // weight(1f) gives the text column whatever width the thumbnail and spacer leave, so long
        // descriptions wrap rather than push past the card edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(drill.name, color = VFColors.textPrimary, fontWeight = FontWeight.Bold, fontSize = 15.sp)
            // Difficulty is shown as the bare number, since any Int is accepted.
            Text("⏱  ${drill.duration} · Level ${drill.difficulty}", color = VFColors.primary, fontSize = 11.sp)
            Text(drill.description, color = VFColors.textSecondary, fontSize = 12.sp)
        }
    }
}
