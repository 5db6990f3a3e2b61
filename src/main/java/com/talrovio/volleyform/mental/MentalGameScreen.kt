/*
 * Builds the Mental Game screen from four fixed content lists: tips, videos, drills and in-game
 * cues. MentalGameScreen lays them out as one scrolling LazyColumn, each under its own heading,
 * and sends each entry to a private card composable for its type. A tip is chosen from MENTAL_TIPS
 * by the calendar day and shown on a gradient card above the full tip list, so that tip appears
 * twice. Video cards are the only interactive part: tapping one hands its searchUrl to the
 * platform URI handler. Cards share a 14.dp rounded panel style and differ mainly in how they
 * place the emoji or marker beside the text.
 */
package com.talrovio.volleyform.mental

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

import com.talrovio.volleyform.ui.theme.VFColors

import java.util.Calendar

/**
 * Rendered in list order by InGameCueCard at the end of the screen; each entry's first argument
 * becomes the bold title and the second its body text.
 */
val IN_GAME_CUES = listOf(
    InGameCue("The 3 R's between points", "Respond (turn away, exhale), Relax (one slow breath), Refocus (cue word + next target). Between-point routine is where matches are won."),
    InGameCue("Catch your self-talk", "Notice \"don't shank this\" → swap to \"platform to target.\" Tell yourself what TO do."),
    InGameCue("Body language check", "After an error: stand tall, shoulders back, quick step to your spot. The body leads the mind — never shrink."),
    InGameCue("Notice your breath", "Held or shallow breath = tension. One slow exhale before every serve and serve-receive."),
    InGameCue("Notice your hands & shoulders", "Tension hides there. Shake them out between points."),
    InGameCue("Read cues, not the scoreboard", "Watch the server's toss and the setter's hands. Stay in the play, not the score."),
    InGameCue("One point at a time", "Don't play the whole set in your head. Win this contact, then the next."),
    InGameCue("Talk to teammates", "Call the ball, celebrate small wins. Communication externalizes focus and calms nerves."),
    InGameCue("Own the run", "When the other team surges, slow down — use your reset. Don't speed up to match their momentum."),
)

/**
 * Rendered in order by MentalDrillCard; the four arguments fill the card's emoji, title, how-to
 * text and the timing line marked with a stopwatch.
 */
val MENTAL_DRILLS = listOf(
    MentalDrill("🎬", "Visualization (mental rep)", "Eyes closed, first-person. Run your perfect serve / pass / hit with every sense — feel the contact, hear the gym, see the ball land on your target. 5 minutes.", "Pre-match, and in bed the night before."),
    MentalDrill("✍️", "Affirmation writing", "Write 3–5 present-tense affirmations: \"I am calm under pressure.\" \"I trust my platform.\" \"I attack with confidence.\" Keep them in your bag.", "Once, then revisit weekly."),
    MentalDrill("🗣️", "Affirmation reading", "Read them aloud before you leave the house and during warm-ups. Repetition overwrites your default self-talk.", "Every match day."),
    MentalDrill("🫁", "Box breathing", "4 counts in, 4 hold, 4 out, 4 hold — 4 rounds. Drops heart rate and steadies the hands.", "Before serving; during timeouts."),
    MentalDrill("🔁", "The reset word", "Pick one word — \"next,\" \"reset,\" \"green light.\" Say it after every point to close the last one.", "Every point."),
    MentalDrill("📓", "Process journaling", "After practice, write 3 things you controlled well — effort, routine, communication. Not outcomes.", "After every session."),
    MentalDrill("🔥", "Pressure practice", "Add stakes in training: must-make serves, a sprint on a miss. Rehearse the feeling so match pressure is familiar.", "1–2× per week."),
    MentalDrill("🎯", "Pre-serve routine", "Build and rehearse the exact same ritual (bounce count, breath, pick target) until it's automatic.", "Every rep in practice."),
    MentalDrill("🌟", "Confidence reel", "Keep a short reel — mental or actual video — of your best plays. Watch it to prime belief.", "Before matches."),
)

/**
 * Rendered in order by MentalVideoCard, where a tap opens the entry's searchUrl; the third
 * argument is the blurb, which the card cuts off after two lines.
 */
val MENTAL_VIDEOS = listOf(
    MentalVideo("The Inner Game of Tennis", "Timothy Gallwey", "The classic. \"Self 1\" (the critic) vs \"Self 2\" (the body that knows) — quiet the mind, trust your training.", "Inner Game of Tennis Gallwey Self 1 Self 2"),
    MentalVideo("Visualization before the World Cup Final", "Carli Lloyd · soccer", "She mentally rehearsed scoring in the final for months — then scored a hat-trick.", "Carli Lloyd visualization World Cup mental training"),
    MentalVideo("Mamba Mentality", "Kobe Bryant · basketball", "Obsession with the process over the outcome; control what you can control.", "Kobe Bryant Mamba Mentality mindset"),
    MentalVideo("\"Failure\"", "Michael Jordan · basketball", "9,000 missed shots, 26 game-losers — \"and that is why I succeed.\"", "Michael Jordan failure why I succeed"),
    MentalVideo("Neutral Thinking", "Trevor Moawad · w/ Russell Wilson", "Not positive thinking — neutral. The next play is the only one that matters.", "Trevor Moawad neutral thinking It Takes What It Takes"),
    MentalVideo("The Videotape (nightly visualization)", "Michael Phelps · swimming", "Ran a mental \"videotape\" of the perfect race every night — so the real one felt rehearsed.", "Michael Phelps visualization videotape Bob Bowman"),
    MentalVideo("Pressure Is a Privilege", "Billie Jean King · tennis", "Reframe nerves: the pressure is the reward for mattering.", "Billie Jean King pressure is a privilege"),
    MentalVideo("Grit (TED)", "Angela Duckworth", "Passion + perseverance beats talent over time — the research case for toughness.", "Angela Duckworth Grit TED talk"),
    MentalVideo("The Mental Game of Volleyball", "Karch Kiraly · 3× Olympic gold", "Volleyball-specific: the greatest ever on competing point-to-point.", "Karch Kiraly mental game volleyball mindset"),
    MentalVideo("Confidence & the Present Shot", "Dr. Bob Rotella", "Play the next ball, not the last mistake — sports psychology that transfers everywhere.", "Bob Rotella confidence present shot sports psychology"),
    MentalVideo("High Performance Mindset", "Dr. Michael Gervais · Seahawks", "Building a mind that performs under the brightest lights.", "Michael Gervais mindset high performance Finding Mastery"),
    MentalVideo("Djokovic's Mental Resilience", "Novak Djokovic · tennis", "Breathing and refocusing to win the biggest points from behind.", "Djokovic mental toughness breathing pressure"),
)

/**
 * Feeds both the daily pick and the full "All the tips" list, so reordering or adding entries
 * changes which tip falls on which day.
 */
val MENTAL_TIPS = listOf(
    MentalTip("🫁", "Reset Breath", "After every point, win or lose, take one slow exhale before the next serve. It clears the last rally and resets your focus."),
    MentalTip("🎯", "Pre-Serve Routine", "Bounce the ball the same number of times, pick your target, then serve. The same ritual every time builds a serve you can trust under pressure."),
    MentalTip("🔁", "Next Point", "Volleyball is a game of errors. The best players have the shortest memory. One cue word — \"reset\" — and you're on to the next ball."),
    MentalTip("🗣️", "Talk to Yourself Like a Coach", "Swap \"don't shank this\" for \"platform to target.\" Tell yourself what TO do, not what to avoid."),
    MentalTip("🎬", "See It First", "Before you serve, picture the ball landing exactly where you want it. Your body follows where your mind rehearses."),
    MentalTip("🧱", "Control the Controllables", "You can't control the ref, the crowd, or the last call. You can control your effort, your routine, and your next contact."),
    MentalTip("🔥", "Own the Pressure", "Big point? That's the fun part. Reframe nerves as readiness — the same energy, pointed forward."),
    MentalTip("👀", "Read Before You React", "On serve-receive, watch the server's toss and shoulders. Most of a great pass is decided before the ball crosses the net."),
)

// Rotates through the tips by day of the year.
fun mentalTipOfTheDay(): MentalTip {
    // DAY_OF_YEAR is 1-based and read in the device's default time zone, so the pick changes at
    // local midnight.
    val day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
    // With 8 tips, day 10 gives 10 % 8 = 2, the third tip; day 1 gives index 1, and index 0 comes
    // up only on days 8, 16 and so on. The sequence is not continuous across New Year: Dec 31
    // gives 365 % 8 = 5, or 6 in a leap year, and Jan 1 gives 1. The list must be non-empty,
    // because a size of zero makes the modulo throw.
    return MENTAL_TIPS[day % MENTAL_TIPS.size]
}

/**
 * Content and order are fixed; only the featured tip depends on the date.
 */
@Composable
fun MentalGameScreen() {
    // Not wrapped in remember, so this is recomputed on each recomposition; that yields the same
    // tip until the day changes.
    val featured = mentalTipOfTheDay()
    // Each item or items call adds rows in the order written, so moving a call moves that whole
    // section on screen.
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { Text("Mental Game", color = VFColors.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge) }
        // The featured tip is drawn again in its normal card below, because the full list does not
        // exclude it.
        item { FeaturedMentalTip(featured) }
        item { Text("All the tips", color = VFColors.textSecondary, fontSize = 13.sp) }
        // These items calls pass no key, so rows are identified by position within the list.
        items(MENTAL_TIPS) { MentalCard(it) }
        item { SectionHeader("Watch") }
        item { Text("Elite minds, short videos. Tap to search YouTube.", color = VFColors.textSecondary, fontSize = 13.sp) }
        // Every video card is tappable; the hint text above is the only on-screen cue that a tap
        // leaves the app.
        items(MENTAL_VIDEOS) { MentalVideoCard(it) }
        item { SectionHeader("Drills") }
        items(MENTAL_DRILLS) { MentalDrillCard(it) }
        item { SectionHeader("Inner Game cues") }
        item { Text("Stay present during play — little checks to keep Self 2 in charge.", color = VFColors.textSecondary, fontSize = 13.sp) }
        items(IN_GAME_CUES) { InGameCueCard(it) }
    }
}

/**
 * The day's tip on the same gradient as the Home screen's Mental Game card. The tip's emoji leads
 * the label, so each day's card is told apart at a glance.
 */
@Composable
private fun FeaturedMentalTip(tip: MentalTip) {
    // Modifier order matters here: clip comes before background so the gradient follows the
    // rounded corners, and padding comes after so the text is inset inside the gradient.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Brush.linearGradient(listOf(VFColors.primary, VFColors.lavender)))
            .padding(16.dp),
    ) {
        // Alpha 0.9 on this label and on the body leaves the title at full white, which gives it
        // the most contrast.
        Text("${tip.emoji}  Tip of the Day", color = Color.White.copy(0.9f), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        Text(tip.title, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 18.sp)
        Spacer(Modifier.height(4.dp))
        Text(tip.content, color = Color.White.copy(0.9f), fontSize = 14.sp)
    }
}

/**
 * The top padding separates each new section from the last card of the previous one, on top of the
 * list's 12.dp spacing.
 */
@Composable
private fun SectionHeader(title: String) {
    Text(title, modifier = Modifier.padding(top = 10.dp), color = VFColors.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
}

/**
 * Stacks an emoji-and-title row over the how-to text and then the timing line.
 */
@Composable
private fun MentalDrillCard(drill: MentalDrill) {
    // Same clip, background, then padding order as the other cards, so the panel colour fills the
    // rounded shape around the inset content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(VFColors.panel)
            .padding(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(drill.emoji, fontSize = 22.sp)
            Spacer(Modifier.size(10.dp))
            Text(drill.title, color = VFColors.textPrimary, fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
        }
        Spacer(Modifier.height(6.dp))
        Text(drill.how, color = VFColors.textSecondary, fontSize = 13.sp)
        Spacer(Modifier.height(6.dp))
        // The timing line uses the primary colour, setting it apart from the secondary-coloured
        // how-to text above it.
        Text("⏱  ${drill.whenTo}", color = VFColors.primary, fontSize = 12.sp)
    }
}

/**
 * Every cue gets the same check mark, top-aligned with the first line of the title so it stays put
 * when the body wraps.
 */
@Composable
private fun InGameCueCard(cue: InGameCue) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(VFColors.panel)
            .padding(14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text("✓", color = VFColors.primary, fontSize = 18.sp)
        Spacer(Modifier.size(10.dp))
        Column {
            Text(cue.title, color = VFColors.textPrimary, fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
            Spacer(Modifier.height(3.dp))
            Text(cue.what, color = VFColors.textSecondary, fontSize = 13.sp)
        }
    }
}

/**
 * Draws a gradient play tile beside the title, author line and blurb, and makes the whole card a
 * link.
 */
@Composable
private fun MentalVideoCard(video: MentalVideo) {
    // The handler is read from the composition here, because the click lambda cannot read a
    // CompositionLocal itself.
    val uriHandler = LocalUriHandler.current
    // clickable comes after clip, so the press ripple stays inside the rounded corners, and before
    // padding, so the padded edge is tappable too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(VFColors.panel)
            .clickable { uriHandler.openUri(video.searchUrl) }
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Uses the same primary-to-lavender gradient as the featured tip, at a fixed 54.dp size so
        // every video row lines up.
        Box(
            modifier = Modifier
                .size(54.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(Brush.linearGradient(listOf(VFColors.primary, VFColors.lavender))),
            contentAlignment = Alignment.Center,
        ) {
            Text("▶", color = Color.White, fontSize = 20.sp)
        }
        Spacer(Modifier.size(12.dp))
        // weight(1f) makes the text column take only the width left after the tile and spacer, so
        // long titles wrap instead of pushing past the card edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(video.title, color = VFColors.textPrimary, fontWeight = FontWeight.Bold, fontSize = 15.sp)
            Text(video.who, color = VFColors.primary, fontSize = 11.sp)
            // Blurbs longer than two lines are cut off here; the title and author line have no
            // line limit.
            Text(video.why, color = VFColors.textSecondary, fontSize = 12.sp, maxLines = 2)
        }
    }
}

/**
 * Used for each entry in the full tip list, in the same order as MENTAL_TIPS.
 */
@Composable
private fun MentalCard(tip: MentalTip) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(VFColors.panel)
            .padding(14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The fixed 34.dp box keeps every emoji in the same slot, so titles line up whatever width
        // each emoji renders at.
        Box(modifier = Modifier.size(34.dp), contentAlignment = Alignment.Center) { Text(tip.emoji, fontSize = 24.sp) }
        Spacer(Modifier.size(12.dp))
        Column {
            Text(tip.title, color = VFColors.textPrimary, fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
            Spacer(Modifier.height(3.dp))
            Text(tip.content, color = VFColors.textSecondary, fontSize = 13.sp)
        }
    }
}
