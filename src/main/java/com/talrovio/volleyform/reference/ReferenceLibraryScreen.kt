/*
 * Shows reference athletes grouped by skill, with a detail page for each athlete.
 * ReferenceLibraryScreen holds two pieces of state: the chosen skill key, which starts at the
 * first key/label pair in ReferenceLibrary.SKILLS, and the chosen athlete. While an athlete is
 * set, AthleteDetail is drawn and its back callback clears that state. Otherwise one lazy list
 * shows a title, the skill tabs, an AthleteCard per athlete from ReferenceLibrary.athletes and the
 * TechniqueBreakdown from ReferenceLibrary.phases. gradientFor turns a skill key into the avatar
 * colours through SkillType and SkillStyle.
 */
package com.talrovio.volleyform.reference

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talrovio.volleyform.analyze.SkillStyle
import com.talrovio.volleyform.analyze.SkillType
import com.talrovio.volleyform.ui.theme.VFColors

@Composable
fun ReferenceLibraryScreen() {
    // first() throws if SKILLS is empty. Both values use remember, not rememberSaveable, so they
    // reset when the activity is recreated.
    var selectedSkill by remember { mutableStateOf(ReferenceLibrary.SKILLS.first().first) }
    // Null means the list view is shown.
    var selectedAthlete by remember { mutableStateOf<ReferenceAthlete?>(null) }

    // A selected athlete replaces the library list with its detail page.
    val athlete = selectedAthlete
    if (athlete != null) {
        // Both remember calls sit above this early return, so they keep their slots in either
        // branch. Going back therefore keeps the chosen tab.
        AthleteDetail(athlete) { selectedAthlete = null }
        return
    }

    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Text(
                "Reference Library",
                color = VFColors.textPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
            )
        }

        item {
            ScrollableTabRow(
                selectedTabIndex = ReferenceLibrary.SKILLS.indexOfFirst { it.first == selectedSkill },
                containerColor = VFColors.panel,
                edgePadding = 12.dp,
            ) {
                // Each SKILLS entry is a Pair, split here into the stored key and the shown label.
                ReferenceLibrary.SKILLS.forEach { (key, label) ->
                    Tab(
                        selected = selectedSkill == key,
                        onClick = { selectedSkill = key },
                        text = { Text(label, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                    )
                }
            }
        }

        // The name is the lazy key, and lazy list keys must be unique, so names must not repeat
        // within one skill. Each click lambda captures its own athlete.
        items(ReferenceLibrary.athletes(selectedSkill), key = { it.name }) { ath ->
            AthleteCard(ath) { selectedAthlete = ath }
        }

        // Stays as the last item; it draws nothing for a skill with no phases.
        item { TechniqueBreakdown(selectedSkill) }
    }
}

@Composable
private fun AthleteCard(athlete: ReferenceAthlete, onClick: () -> Unit) {
    // The outer padding comes before clip so it acts as a margin. Clip comes before background and
    // clickable so both the panel and the ripple get rounded corners. The last padding insets the
    // content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(VFColors.panel)
            .clickable { onClick() }
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A corner radius of 28dp on a 56dp box is half its size, so the avatar is a circle.
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(28.dp))
                .background(Brush.linearGradient(gradientFor(athlete.skill))),
            contentAlignment = Alignment.Center,
        ) {
            Text(athlete.initials, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }

        Spacer(Modifier.width(14.dp))

        // weight(1f) gives this column all the width that is left, which keeps the chevron against
        // the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(athlete.name, color = VFColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text("${athlete.nationality} · ${athlete.specialty}", color = VFColors.primary, fontSize = 12.sp)
            Text("${athlete.videos.size} videos", color = VFColors.textSecondary, fontSize = 12.sp)
        }

        Text("›", color = VFColors.textSecondary, fontSize = 22.sp)
    }
}

@Composable
private fun AthleteDetail(athlete: ReferenceAthlete, onBack: () -> Unit) {
    // A CompositionLocal can only be read during composition, so the handler is fetched here and
    // then used inside the click lambdas.
    val uriHandler = LocalUriHandler.current
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(12.dp)) {
                IconButton(onClick = onBack) { Text("←", color = VFColors.textPrimary, fontSize = 22.sp) }
                // A 40dp box with a 20dp radius: a smaller version of the card's circular avatar.
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(20.dp))
                        .background(Brush.linearGradient(gradientFor(athlete.skill))),
                    contentAlignment = Alignment.Center,
                ) { Text(athlete.initials, color = Color.White, fontWeight = FontWeight.Bold) }
                Spacer(Modifier.width(10.dp))
                Text(athlete.name, color = VFColors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
        }

        item {
            Text(
                "${athlete.nationality} · ${athlete.specialty}",
                color = VFColors.primary,
                fontSize = 14.sp,
                modifier = Modifier.padding(horizontal = 20.dp),
            )
        }

        item {
            Column(modifier = Modifier.padding(horizontal = 20.dp)) {
                Text("RECORDED VIDEOS", color = VFColors.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
        }

        // Keyed by youtubeId, so ids must be unique within one athlete's videos.
        items(athlete.videos, key = { it.youtubeId }) { video ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(VFColors.panel)
                    .clickable { uriHandler.openUri(video.youtubeUrl) }
                    .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("▶", color = VFColors.primary, fontSize = 18.sp)
                Spacer(Modifier.width(10.dp))
                Text("Watch on YouTube", color = VFColors.textPrimary, fontSize = 14.sp)
            }
        }
    }
}

@Composable
private fun TechniqueBreakdown(skillKey: String) {
    val phases = ReferenceLibrary.phases(skillKey)
    // Leaving out the column also drops the heading, so skills without phases show no empty
    // section.
    if (phases.isEmpty()) return
    Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
        Text("Technique Breakdown", color = VFColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        // The whole breakdown is one lazy item, so every phase is composed at once with a plain
        // loop.
        for (phase in phases) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(VFColors.panel)
                    .padding(14.dp),
            ) {
                // The number shown is the phase's own order field, not its index; the phases keep
                // the order ReferenceLibrary returns them in.
                Text("${phase.order}. ${phase.name}", color = VFColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text(phase.description, color = VFColors.textSecondary, fontSize = 13.sp, modifier = Modifier.padding(top = 2.dp))
                Spacer(Modifier.height(6.dp))
                // One bullet line per key point; a phase with no key points ends after its spacer.
                for (point in phase.keyPoints) {
                    Text("• $point", color = VFColors.textSecondary, fontSize = 13.sp, modifier = Modifier.padding(vertical = 1.dp))
                }
            }
        }
    }
}

/**
 * Maps a skill key to a SkillType, then to that type's SkillStyle gradient. This gives a card and
 * its detail header the same colours for a given skill.
 */
private fun gradientFor(skillKey: String): List<Color> {
    val type = SkillType.fromKey(skillKey)
    return SkillStyle.of(type).gradient
}
