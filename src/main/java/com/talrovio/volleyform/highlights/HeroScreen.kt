/*
 * Renders the highlights feed: a header with an upload button, a horizontal row of skill chips, a
 * Recent/Popular tab row, and then either an empty-state message or a scrolling list of cards.
 * HeroScreen collects the recent, popular and selected-skill flows from HighlightsViewModel and
 * passes each Highlight, with the same view model, to HighlightCard. Each card collects its own
 * vote flow and sends report, block and vote taps back to the view model. Playback and upload go
 * out through the onPlay and onUpload callbacks.
 */
package com.talrovio.volleyform.highlights

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.talrovio.volleyform.ui.theme.VFColors
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Hero feed with "best X" skill categories and two tabs: Recent and Popular.
 *
 * An empty skill category reads "No best-X clips yet — be the first!".
 */
@Composable
fun HeroScreen(
    viewModel: HighlightsViewModel,
    onUpload: () -> Unit = {},
    onPlay: (Highlight) -> Unit
) {
    // Tab index 0 is Recent and 1 is Popular, so starting at 1 opens the feed on Popular. This is
    // plain remember state: it survives recomposition but not activity recreation.
    var tab by remember { mutableIntStateOf(1) }
    val recent by viewModel.recent.collectAsState()
    val popular by viewModel.popular.collectAsState()
    val selectedSkill by viewModel.selectedSkill.collectAsState()
    // Picks which collected list drives both the empty check and the LazyColumn below; any tab
    // value other than 0 shows popular.
    val items = if (tab == 0) recent else popular

    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 24.dp, end = 12.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "Highlights", style = MaterialTheme.typography.headlineLarge,
                fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f)
            )
            IconButton(onClick = onUpload) {
                Icon(Icons.Filled.AddCircle, "Upload", tint = VFColors.primary)
            }
        }

        // Skill category chips.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.padding(bottom = 4.dp)
        ) {
            // Each SKILLS entry is an (id, label) pair. The id is the lazy key, so ids must be
            // distinct, and a chip counts as selected when its id equals the collected
            // selectedSkill.
            items(Highlight.SKILLS, key = { it.first }) { (id, label) ->
                SkillChip(
                    label = label,
                    selected = selectedSkill == id,
                    onClick = { viewModel.selectSkill(id) }
                )
            }
        }

        TabRow(
            selectedTabIndex = tab,
            containerColor = VFColors.backgroundDark,
            contentColor = VFColors.primary
        ) {
            Tab(
                selected = tab == 0,
                onClick = { tab = 0 },
                text = { Text("Recent") }
            )
            Tab(
                selected = tab == 1,
                onClick = { tab = 1 },
                text = { Text("Popular") }
            )
        }

        if (items.isEmpty()) {
            // Looks up the label for the selected skill. If selectedSkill matches no SKILLS id,
            // the message falls back to "highlight", giving "No best-highlight clips yet".
            val skillName = Highlight.SKILLS.firstOrNull { it.first == selectedSkill }?.second
                ?: "highlight"
            Box(
                Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    "No best-$skillName clips yet — be the first! 🏐",
                    color = VFColors.textSecondary
                )
            }
        } else LazyColumn(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Keying on id keeps each card's remembered vote flow and menu state attached to the
            // same highlight when the list reorders. Duplicate ids in one list would make the lazy
            // layout throw.
            items(items, key = { it.id }) { h ->
                HighlightCard(
                    highlight = h,
                    viewModel = viewModel,
                    onPlay = onPlay
                )
            }
        }
    }
}

/**
 * Shows one highlight: a tappable 16:9 thumbnail, the title and byline, an overflow menu for
 * report and block, and up/down vote buttons around the score.
 */
@Composable
private fun HighlightCard(
    highlight: Highlight,
    viewModel: HighlightsViewModel,
    onPlay: (Highlight) -> Unit
) {
    // remember keyed on highlight.id creates the myVote flow once per highlight rather than on
    // every recomposition. Until the flow emits, myVote is null, which the vote tints treat as no
    // vote.
    val myVote by remember(highlight.id) { viewModel.myVote(highlight.id) }.collectAsState(initial = null)
    var menuOpen by remember { mutableStateOf(false) }
    // reported only changes this card's menu item. It is not saved, so a card scrolled out of
    // composition and back shows the report item enabled again.
    var reported by remember { mutableStateOf(false) }

    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(VFColors.panel)
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clickable(onClick = { onPlay(highlight) })
        ) {
            // Uses the thumbnail when present and otherwise hands the video URL to the image
            // loader.
            AsyncImage(
                model = highlight.thumbnailUrl ?: highlight.videoUrl,
                contentDescription = highlight.title,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
            // A 56dp icon with a 28dp corner radius gives a round, translucent play badge over the
            // center of the thumbnail.
            Icon(
                Icons.Filled.PlayArrow, "Play",
                tint = Color.White.copy(alpha = 0.9f),
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(56.dp)
                    .background(
                        VFColors.backgroundDark.copy(alpha = 0.55f),
                        RoundedCornerShape(28.dp)
                    )
            )
        }
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    highlight.title.ifBlank { "Hitting highlight" },
                    color = VFColors.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // Joins only the non-null parts. With both present the line reads like "name · Mar
                // 5"; with one present it shows alone with no separator; with neither it is empty.
                // Locale.US keeps English month abbreviations whatever the device locale.
                Text(
                    listOfNotNull(
                        highlight.userName,
                        highlight.createdAt?.toDate()?.let {
                            SimpleDateFormat("MMM d", Locale.US).format(it)
                        }
                    ).joinToString(" · "),
                    color = VFColors.textSecondary,
                    fontSize = 13.sp
                )
            }
            Box {
                IconButton(onClick = { menuOpen = true }) {
                    Icon(
                        Icons.Filled.MoreVert, "More",
                        tint = VFColors.textSecondary
                    )
                }
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    // reported is set before report is called, so the item turns disabled and
                    // reads "Reported ✓" on the next recomposition. The menu closes in the same
                    // tap.
                    DropdownMenuItem(
                        text = {
                            Text(if (reported) "Reported ✓" else "Report this clip")
                        },
                        enabled = !reported,
                        onClick = {
                            reported = true
                            viewModel.report(highlight.id)
                            menuOpen = false
                        }
                    )
                    // Blocks by userId, while the label uses userName and falls back to "this
                    // user" when the name is null.
                    DropdownMenuItem(
                        text = {
                            Text("Block ${highlight.userName ?: "this user"}")
                        },
                        onClick = {
                            viewModel.block(highlight.userId)
                            menuOpen = false
                        }
                    )
                }
            }
            // Each vote button sends its direction together with the current myVote, which may
            // still be null, and leaves the outcome to the view model.
            IconButton(onClick = { viewModel.vote(highlight.id, 1, myVote) }) {
                // The up arrow is green only when myVote is positive; the down arrow below mirrors
                // this, turning red for a negative vote.
                Icon(
                    Icons.Filled.KeyboardArrowUp, "Upvote",
                    tint = if ((myVote ?: 0) > 0) VFColors.success else VFColors.textSecondary,
                    modifier = Modifier.size(30.dp)
                )
            }
            // Shows the score as stored on the highlight, not adjusted here for myVote. Its color
            // follows the sign: for example, 3 uses success, -2 uses error and 0 uses secondary
            // text.
            Text(
                highlight.score.toString(),
                fontWeight = FontWeight.Bold,
                color = when {
                    highlight.score > 0 -> VFColors.success
                    highlight.score < 0 -> VFColors.error
                    else -> VFColors.textSecondary
                }
            )
            IconButton(onClick = { viewModel.vote(highlight.id, -1, myVote) }) {
                Icon(
                    Icons.Filled.KeyboardArrowDown, "Downvote",
                    tint = if ((myVote ?: 0) < 0) VFColors.error else VFColors.textSecondary,
                    modifier = Modifier.size(30.dp)
                )
            }
        }
        // Adds a small gap below the action row inside the rounded panel.
        Spacer(Modifier.height(2.dp))
    }
}
