/*
 * Renders the signed-in player's profile: an initials avatar, name and email from the auth
 * repository, three stat cards derived from the analysis history, an achievements entry, two link
 * rows and a sign-out button. ProfileScreen collects the history flow into Compose state, so the
 * counts, average, best and unlocked total recompute whenever a new list arrives. StatCard and
 * ProfileRow are the shared panel styles; the achievements row repeats ProfileRow's layout inline
 * because its subtitle uses the primary color.
 */
package com.talrovio.volleyform.profile

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talrovio.volleyform.analyze.AnalysisRepository
import com.talrovio.volleyform.auth.AuthRepository
import com.talrovio.volleyform.progress.Achievements
import com.talrovio.volleyform.ui.theme.VFColors
import kotlinx.coroutines.flow.catch

/**
 * Navigation is delegated through the callbacks, whose empty defaults make those taps do nothing;
 * only sign-out and the community link act directly.
 */
@Composable
fun ProfileScreen(
    authRepository: AuthRepository,
    analysisRepository: AnalysisRepository = AnalysisRepository(),
    onAchievements: () -> Unit = {},
    onSupport: () -> Unit = {},
) {
    val ctx = LocalContext.current
    val user = authRepository.currentUser
    val name = user?.displayName ?: "Player"
    // Takes the first letter of at most two space-separated words, e.g. "ana maria lopez" gives
    // "AM"; empty pieces from doubled spaces yield null and are dropped.
    val initials = name.split(" ").mapNotNull { it.firstOrNull()?.uppercase() }.take(2).joinToString("")
    // remember keeps one flow instance across recompositions so collection is not restarted; if
    // the flow throws, catch emits an empty list and ends, so the screen falls back to zero
    // analyses instead of crashing.
    val history by remember { analysisRepository.history().catch { emit(emptyList()) } }
        .collectAsState(initial = emptyList())
    val count = history.size
    // The mean is truncated toward zero, e.g. scores 70 and 85 average 77.5 and display 77; the
    // empty check keeps average() off an empty list.
    val avg = if (history.isEmpty()) 0 else history.map { it.overallScore }.average().toInt()
    // maxOfOrNull returns null for an empty history, mapped to 0, which the cards then replace
    // with a dash.
    val best = history.maxOfOrNull { it.overallScore } ?: 0

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("Profile", style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
        Box(
            modifier = Modifier.padding(top = 16.dp).size(104.dp)
                .background(Brush.linearGradient(listOf(VFColors.primary, VFColors.primaryDeep)), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // A blank display name gives empty initials, so the avatar falls back to "P".
            Text(initials.ifBlank { "P" }, color = Color.White, fontSize = 38.sp, fontWeight = FontWeight.Black)
        }
        Text(name, fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
        Text(user?.email.orEmpty(), color = VFColors.textSecondary)

        Spacer(Modifier.height(10.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            StatCard("Analyses", count.toString(), VFColors.primary, Modifier.weight(1f))
            // Showing a dash when there are no analyses keeps the placeholder 0 from reading as a
            // real score.
            StatCard("Avg Score", if (count == 0) "—" else avg.toString(), VFColors.success, Modifier.weight(1f))
            StatCard("Best", if (count == 0) "—" else best.toString(), VFColors.secondary, Modifier.weight(1f))
        }

        Spacer(Modifier.height(6.dp))
        // Keyed on history, so the unlocked count is recomputed only when a new history list
        // arrives, not on every recomposition.
        val unlocked = remember(history) { Achievements.unlockedCount(history) }
        Row(
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(VFColors.panel)
                .clickable(onClick = onAchievements)
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("🏅", fontSize = 26.sp)
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text("Achievements", color = VFColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // The total of 12 is written into the string rather than read from Achievements.
                Text("$unlocked of 12 unlocked", color = VFColors.primary, fontSize = 12.sp)
            }
            Text("›", color = VFColors.textSecondary, fontSize = 22.sp)
        }
        ProfileRow("❓", "Help & Support", "Contact us, FAQ", onSupport)
        ProfileRow("💬", "Join the Community", "Tips, highlights & recruiting on Telegram") {
            // Opens the community link through an implicit ACTION_VIEW intent, letting the system
            // choose the handling app.
            ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_community")))
        }

        Spacer(Modifier.height(20.dp))
        // Only calls signOut; this screen does not navigate afterwards.
        OutlinedButton(
            onClick = { authRepository.signOut() },
            modifier = Modifier.fillMaxWidth().height(50.dp),
        ) { Text("Sign Out") }
    }
}

/**
 * The caller's modifier comes first in the chain so the Row's weight(1f) gives the three cards
 * equal widths before the rounded panel styling is applied.
 */
@Composable
private fun StatCard(label: String, value: String, accent: Color, modifier: Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(VFColors.panel)
            .padding(vertical = 18.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(value, color = accent, fontSize = 26.sp, fontWeight = FontWeight.Black)
        Spacer(Modifier.height(2.dp))
        Text(label, color = VFColors.textSecondary, fontSize = 12.sp)
    }
}

@Composable
internal fun ProfileRow(emoji: String, title: String, subtitle: String, onClick: () -> Unit) {
    // clip precedes background and clickable so both the fill and the ripple follow the rounded
    // corners; padding comes last so the whole padded panel is tappable.
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(VFColors.panel)
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(emoji, fontSize = 24.sp)
        Spacer(Modifier.width(14.dp))
        // weight(1f) lets the text column take the remaining width, pushing the chevron to the
        // right edge.
        Column(Modifier.weight(1f)) {
            Text(title, color = VFColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = VFColors.textSecondary, fontSize = 12.sp)
        }
        Text("›", color = VFColors.textSecondary, fontSize = 22.sp)
    }
}
