/*
 * Builds a scrolling home screen in Jetpack Compose: a time-of-day greeting with the user's first
 * name, a row of three quick-action tiles, a daily tip, and two navigation cards. HomeScreen holds
 * no state of its own, and every tap is passed to one of the callbacks the caller supplies, so
 * navigation happens outside this code. The greeting and the tip both read the device clock
 * through Calendar during composition, so they follow the current hour and day each time the
 * screen recomposes. The private helpers share only the VFColors palette and the same 14.dp
 * rounded panel style.
 */
package com.talrovio.volleyform.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talrovio.volleyform.ui.theme.VFColors
import java.util.Calendar

// Home: greeting header, quick actions, tip of the day and entry cards.
@Composable
fun HomeScreen(
    userName: String?,
    onAnalyze: () -> Unit,
    onTraining: () -> Unit,
    onHighlights: () -> Unit,
    onMentalGame: () -> Unit,
    onLearnFromPros: () -> Unit = {},
) {
    // Padding comes after verticalScroll, so the 20.dp margin lies inside the scrolled content and
    // scrolls with it; rememberScrollState keeps the position across recompositions.
    Column(
        Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
    ) {
        Text(greeting(), color = VFColors.textSecondary, fontSize = 16.sp, modifier = Modifier.padding(top = 12.dp))
        // Only a null name falls back to "Player", because split always returns at least one
        // element; "Ana Maria Costa" shows "Ana", and an empty string shows an empty line.
        Text(
            userName?.split(" ")?.firstOrNull() ?: "Player",
            style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(24.dp))

        Text("Quick Actions", fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(12.dp))
        // Each tile gets weight(1f), so the three split the row width equally after the two 12.dp
        // gaps.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            QuickAction("Analyze", Icons.Filled.Videocam, listOf(VFColors.primary, VFColors.primaryDeep), Modifier.weight(1f), onAnalyze)
            QuickAction("Train", Icons.Filled.PlayCircle, listOf(Color(0xFF2DE2C4), Color(0xFF17A98C)), Modifier.weight(1f), onTraining)
            QuickAction("Highlights", Icons.Filled.Star, listOf(VFColors.secondary, Color(0xFFF57311)), Modifier.weight(1f), onHighlights)
        }
        Spacer(Modifier.height(24.dp))

        TipCard()
        Spacer(Modifier.height(16.dp))
        MentalGameCard(onMentalGame)
        Spacer(Modifier.height(12.dp))
        LearnFromProsCard(onLearnFromPros)
    }
}

// Clickable "Learn from the Pros" card.
@Composable
private fun LearnFromProsCard(onClick: () -> Unit) {
    // Clip comes before background and clickable so the fill and the touch ripple follow the
    // rounded corners; padding comes after clickable so the padded area is also tappable.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(VFColors.panel)
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("🎓", fontSize = 28.sp)
        Spacer(Modifier.width(14.dp))
        // The weighted column takes all leftover width, which pushes the chevron to the right edge
        // whatever the text length.
        Column(Modifier.weight(1f)) {
            Text("Learn from the Pros", color = VFColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text("World-class technique, all 5 skills", color = VFColors.textSecondary, fontSize = 12.sp)
        }
        Text("›", color = VFColors.textSecondary, fontSize = 22.sp)
    }
}

// "Mental Game" entry point on a coloured gradient.
@Composable
private fun MentalGameCard(onClick: () -> Unit) {
    // Same layout order as the Learn from the Pros card, but filled with a primary-to-lavender
    // gradient and given white text for contrast.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Brush.linearGradient(listOf(VFColors.primary, VFColors.lavender)))
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("🧠", fontSize = 26.sp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text("Mental Game", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text("Routines, focus, and the next-point mindset", color = Color.White.copy(0.9f), fontSize = 13.sp)
        }
        Text("→", color = Color.White, fontSize = 22.sp)
    }
}

/**
 * One square-ish tile: a round gradient badge holding the icon, with the label below; the caller's
 * modifier starts the chain so the weight from the parent Row applies before the clip and padding.
 */
@Composable
private fun QuickAction(
    label: String, icon: ImageVector, gradient: List<Color>, modifier: Modifier, onClick: () -> Unit,
) {
    Column(
        modifier
            .clip(RoundedCornerShape(14.dp))
            .background(VFColors.panel)
            .clickable(onClick = onClick)
            .padding(vertical = 18.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(Brush.linearGradient(gradient)),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, contentDescription = label, tint = Color.White) }
        Spacer(Modifier.height(8.dp))
        Text(label, color = VFColors.textPrimary, fontSize = 13.sp)
    }
}

@Composable
private fun TipCard() {
    // The tip is chosen once per composition; the title goes in the bold line and the body in the
    // line under it.
    val tip = tipOfTheDay()
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(VFColors.panel)
            .padding(16.dp)
    ) {
        Text("💡 Tip of the Day", color = VFColors.secondary, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        Text(tip.first, color = VFColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(4.dp))
        Text(tip.second, color = VFColors.textSecondary)
    }
}

private fun greeting(): String {
    // HOUR_OF_DAY runs 0–23 in the device's default time zone: 11 gives "Good morning,", 12 gives
    // "Good afternoon,", and 18 gives "Good evening,".
    val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    return when {
        hour < 12 -> "Good morning,"
        hour < 18 -> "Good afternoon,"
        else -> "Good evening,"
    }
}

/**
 * Title-to-body pairs for the tip card. DAY_OF_YEAR starts at 1, so with four tips, January 1 maps
 * to index 1 (the second tip) and day 4 maps back to index 0.
 */
private val tips = listOf(
    "Perfect Your Platform" to "Keep your arms straight and together when passing. Create a flat surface for consistent ball control.",
    "Eyes on Contact" to "Watch the ball all the way to your hands when setting. This improves accuracy and consistency.",
    "Explode Up" to "On your approach, convert forward momentum into vertical lift. Big last step, fast arms.",
    "Seal the Block" to "Press your hands over the net and close the seam with your partner to take away the angle.",
)

// Picks a tip by the day of the year.
private fun tipOfTheDay(): Pair<String, String> =
    tips[Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % tips.size]
