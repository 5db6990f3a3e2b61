/*
 * Drives the Training tab, its three sub-screens and the drill links, then checks the
 * tip-of-the-day rule directly. Tests sign in, open Training and optionally one entry, then scroll
 * the lazy list to each expected text. Links are checked through opened(), which takes the next
 * started activity and insists it is an ACTION_VIEW. The tip test swaps the default time zone to
 * place local time at chosen minutes, and restores it in finally.
 */
package com.talrovio.volleyform.training

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talrovio.volleyform.MainActivity
import com.talrovio.volleyform.mental.IN_GAME_CUES
import com.talrovio.volleyform.mental.MENTAL_DRILLS
import com.talrovio.volleyform.mental.MENTAL_TIPS
import com.talrovio.volleyform.mental.mentalTipOfTheDay
import com.talrovio.volleyform.research.INJURY_PREVENTION_PAPERS
import com.talrovio.volleyform.resetFirebase
import com.talrovio.volleyform.signInTestUser
import java.time.LocalDate
import java.util.SimpleTimeZone
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TrainingScreensTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @After fun tearDown() = resetFirebase()

    /**
     * With no entry the test stays on the Training list.
     */
    private fun openTraining(entry: String? = null) {
        signInTestUser()
        rule.onNodeWithText("Training").performClick()
        entry?.let { rule.onNodeWithText(it).performClick() }
    }

    /**
     * onNode needs exactly one node with a scroll-to-index action. The scroll fails if no item
     * carries the text.
     */
    private fun scrollTo(text: String) = rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))

    /** The URI of the ACTION_VIEW intent the app handed on. */
    private fun opened(): String? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.run {
        assertEquals(Intent.ACTION_VIEW, action)
        dataString
    }

    @Test fun trainingOpensEachEntryAndADrillVideo() {
        openTraining()
        scrollTo("Platform Passing")
        rule.onNodeWithText("Platform Passing").performClick()
        // A drill opens its fixed video link.
        assertEquals("https://www.youtube.com/watch?v=E-EvJOG4-qc", opened())
        scrollTo("Training")
        // Each entry opens a screen with a known heading, and Back returns to the list for the
        // next entry.
        for ((entry, shown) in listOf("Mental Game" to "All the tips", "Learn from the Pros" to "Reference Library",
                "Grow Your Knowledge" to "Read the Research · Injury Prevention")) {
            rule.onNodeWithText(entry).performClick()
            rule.onNodeWithText(shown).assertIsDisplayed()
            Espresso.pressBack()
        }
    }

    @Test fun mentalGameShowsTipOfTheDayTipsVideosDrillsAndCues() {
        openTraining("Mental Game")
        val tip = mentalTipOfTheDay()
        rule.onNodeWithText("${tip.emoji}  Tip of the Day").assertIsDisplayed()
        // The tip's content can appear more than once on the screen, so the first match is
        // checked.
        rule.onAllNodesWithText(tip.content).onFirst().assertIsDisplayed()
        (MENTAL_TIPS.map { it.content } + MENTAL_DRILLS.map { it.how } + IN_GAME_CUES.map { it.what }).forEach(::scrollTo)
        scrollTo("Grit (TED)")
        rule.onNodeWithText("Grit (TED)").performClick()
        assertEquals("https://www.youtube.com/results?search_query=Angela+Duckworth+Grit+TED+talk", opened())
    }

    @Test fun referenceLibrarySwitchesSkillOpensAthleteAndVideo() {
        openTraining("Learn from the Pros")
        rule.onNodeWithText("Italy · European Champion").assertIsDisplayed()
        // Switching the skill chip changes which athletes are listed.
        rule.onNodeWithText("Hitting").performClick()
        rule.onNodeWithText("Poland · Power Attacker").assertIsDisplayed()
        scrollTo("1. Approach")
        scrollTo("Earvin N'Gapeth")
        rule.onNodeWithText("Earvin N'Gapeth").performClick()
        rule.onNodeWithText("France · Creative Attacker").assertIsDisplayed()
        // The first Watch button belongs to the opened athlete.
        rule.onAllNodesWithText("Watch on YouTube").onFirst().performClick()
        assertEquals("https://www.youtube.com/watch?v=gfJxFHUet7Y", opened())
    }

    @Test fun researchShowsHeaderPapersAndOpensALink() {
        openTraining("Grow Your Knowledge")
        rule.onNodeWithText("Grow Your Knowledge").assertIsDisplayed()
        rule.onNodeWithText("Why watch your landing?").assertIsDisplayed()
        // Every injury-prevention paper must be listed.
        INJURY_PREVENTION_PAPERS.forEach { scrollTo(it.citation) }
        rule.onAllNodesWithText("Read the paper ↗").onLast().performScrollTo().performClick()
        // The last paper's button opens that paper's url.
        assertEquals(INJURY_PREVENTION_PAPERS.last().url, opened())
    }

    @Test fun tipOfTheDayIsLocalDayOfYearModuloTipCount() {
        val saved = TimeZone.getDefault()
        val day = 86_400_000L
        val now = System.currentTimeMillis()
        try {
            // Zone offsets placing local time at 00:01 and 23:59 of each of nine days: the tip holds
            // all day, changes at local midnight and is the local day of year modulo the tip count.
            for (d in 0..8L) for (minute in listOf(1L, 1439L)) {
                // now % day is the time since UTC midnight, so the offset moves local time to the
                // start of UTC day now/day + d, plus minute minutes. For d = 0 and minute = 1,
                // local time is 00:01 of today's UTC date. The largest offset, near nine days in
                // ms, still fits in an Int.
                TimeZone.setDefault(SimpleTimeZone((day - now % day + (d - 1) * day + minute * 60_000).toInt(), "local"))
                val dayOfYear = LocalDate.ofEpochDay(now / day + d).dayOfYear
                // The expected tip is MENTAL_TIPS[day of year % size] for that local date.
                assertEquals(MENTAL_TIPS[dayOfYear % MENTAL_TIPS.size], mentalTipOfTheDay())
            }
        } finally {
            TimeZone.setDefault(saved)
        }
    }
}
