/*
 * Shows a dark, rounded card pinned to the bottom of the screen after a clip is captured. The
 * caller owns every value shown (skill, caption, score text, tip, post label) and gets each user
 * action back through a callback. The only state held here is whether the user has voted on the
 * score; once they vote, the thumbs row is replaced by a thank-you line. Skill chips come from
 * every SkillType entry, labelled by shortSkill, and the entry equal to the passed skill is
 * highlighted. Chip taps and typing only report changes, so the caller must pass the new value
 * back in before the card updates.
 */
package com.talrovio.volleyform.capture

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talrovio.volleyform.analyze.SkillType
import com.talrovio.volleyform.ui.theme.VFColors

/**
 * Post-capture panel: an optional score line with tip and thumbs feedback, a skill-tag row,
 * a caption field, and the Share/Post + analyze actions.
 */
@Composable
fun CapturedClipCard(
    skill: SkillType,
    onSkill: (SkillType) -> Unit,
    caption: String,
    onCaption: (String) -> Unit,
    scoreLine: String?,
    tip: String,
    postLabel: String,
    onThumb: (Boolean) -> Unit,
    onShare: () -> Unit,
    onPost: () -> Unit,
    onAnalyze: () -> Unit,
    onDismiss: () -> Unit
) {
    // Remembered without a key, so it survives recomposition but is not reset when a new scoreLine
    // arrives; it only starts false again if the card leaves composition.
    var voted by remember { mutableStateOf(false) }

    // A full-size Box with bottom-center alignment makes the card float at the bottom over
    // whatever is drawn behind it.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        // Padding is applied twice: the first 16dp is an outer margin outside the clipped dark
        // background, and the second is the inner spacing around the content.
        Column(
            Modifier.fillMaxWidth().padding(16.dp)
                .clip(RoundedCornerShape(18.dp)).background(Color.Black.copy(alpha = 0.82f))
                .padding(16.dp)
        ) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text("Highlight ready 🏐", color = Color.White, fontWeight = FontWeight.Bold)
                Text("✕", color = Color.White.copy(alpha = 0.7f),
                    modifier = Modifier.clickable(onClick = onDismiss))
            }

            // A null scoreLine hides the whole feedback block, so a tip is never shown without a
            // score.
            if (scoreLine != null) {
                Text(scoreLine, color = Color.White, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(top = 10.dp))
                // An empty tip adds no line, which avoids a blank gap under the score.
                if (tip.isNotEmpty()) Text(tip, color = Color.White.copy(alpha = 0.85f), fontSize = 13.sp,
                    modifier = Modifier.padding(top = 2.dp))
                if (!voted) {
                    Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        Text("Agree?", color = VFColors.textSecondary, fontSize = 14.sp,
                            modifier = Modifier.padding(top = 6.dp))
                        // voted is set before onThumb is called, so the row is swapped for the
                        // thank-you text on the next recomposition and each vote is reported once
                        // per tap.
                        Thumb("👍") { voted = true; onThumb(true) }
                        Thumb("👎") { voted = true; onThumb(false) }
                    }
                } else {
                    Text("Thanks — helps train the AI", color = VFColors.success, fontSize = 13.sp,
                        modifier = Modifier.padding(top = 6.dp))
                }
            }

            Text("Tag it", color = VFColors.textSecondary, fontSize = 13.sp, modifier = Modifier.padding(top = 12.dp))
            // horizontalScroll lets chips wider than the card scroll sideways instead of being cut
            // off.
            Row(Modifier.padding(top = 6.dp).horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                for (s in SkillType.entries) {
                    val sel = s == skill
                    // clickable comes before padding, so the tap area and ripple cover the whole
                    // padded chip, not only its text.
                    Text(shortSkill(s),
                        color = if (sel) Color.White else VFColors.textSecondary, fontSize = 13.sp,
                        fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal, maxLines = 1,
                        modifier = Modifier.clip(RoundedCornerShape(20.dp))
                            .background(if (sel) VFColors.primary else VFColors.panel2)
                            .clickable { onSkill(s) }.padding(horizontal = 12.dp, vertical = 6.dp))
                }
            }

            // This is a controlled field: it shows caption, so typed text appears only if the
            // caller feeds onCaption's value back in.
            OutlinedTextField(value = caption, onValueChange = onCaption, singleLine = true,
                label = { Text("Caption") },
                placeholder = { Text("Say something about this clip") },
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp))

            // Both buttons use weight(1f), so Share and the post action get equal widths.
            Row(Modifier.padding(top = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                OutlinedButton(onClick = onShare, modifier = Modifier.weight(1f)) {
                    Text("Share")
                }
                OutlinedButton(onClick = onPost, modifier = Modifier.weight(1f)) { Text(postLabel) }
            }

            // Full analysis sits on its own full-width row below the Share and post buttons.
            Button(onClick = onAnalyze, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                Text("Full analysis")
            }
        }
    }
}

// Short chip labels for the volleyball skills; any other skill uses its display name.
fun shortSkill(s: SkillType): String = when (s.key) {
    "serving" -> "Serve"
    "passing" -> "Pass"
    "setting" -> "Set"
    "hitting" -> "Hit"
    "blocking" -> "Block"
    else -> s.displayName
}

/**
 * Draws an emoji in a translucent rounded box; clickable is placed before padding, so the whole
 * padded box responds to taps.
 */
@Composable
private fun Thumb(emoji: String, onClick: () -> Unit) {
    Box(
        Modifier.clip(RoundedCornerShape(10.dp)).background(Color.White.copy(alpha = 0.12f))
            .clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 6.dp),
        contentAlignment = Alignment.TopStart
    ) { Text(emoji, fontSize = 18.sp) }
}
