/*
 * Checks the Profile tab and the Achievements and Help & Support screens, then the achievement
 * rules directly. openProfile signs in, writes completed analysis documents for the current uid
 * and taps the Profile tab. The UI tests then check the shown stats, the links opened through
 * started intents, and sign-out. The support test tears Firebase down and starts it again to see
 * both the failed and the successful callable. The rule test runs Achievements.compute under a
 * temporary default time zone, which finally always restores.
 */
package com.talrovio.volleyform.profile

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.FirebaseApp
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctions
import com.talrovio.volleyform.MainActivity
import com.talrovio.volleyform.analyze.Analysis
import com.talrovio.volleyform.analyze.SkillType
import com.talrovio.volleyform.progress.AchievementType
import com.talrovio.volleyform.progress.Achievements
import com.talrovio.volleyform.resetFirebase
import com.talrovio.volleyform.signInTestUser
import java.util.Calendar
import java.util.Date
import java.util.SimpleTimeZone
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Fixed qualifiers give every test the same screen size.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ProfileTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = resetFirebase()

    /**
     * Steps back in whole 24-hour spans from now, not in calendar days.
     */
    private fun daysAgo(days: Int) = Timestamp(Date(System.currentTimeMillis() - days * 86_400_000L))

    /** Signs in, saves the user's analyses as AnalysisRepository.save stores them, opens Profile. */
    private fun openProfile(vararg analyses: Triple<String, Int, Int>) {
        signInTestUser()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // document() makes a fresh id, so identical triples are stored as separate analyses.
        val saved = FirebaseFirestore.getInstance().collection("volleyform").document("v1").collection("analyses")
        analyses.forEach { (skill, score, days) ->
            saved.document().set(mapOf("user_id" to uid, "skill_type" to skill, "overall_score" to score,
                "injury_risk" to "low", "created_at" to daysAgo(days), "status" to "completed"))
        }
        // The role matcher picks the navigation tab rather than other "Profile" text.
        rule.onNode(hasText("Profile") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))
            .performClick()
    }

    /**
     * Takes the next queued started activity and returns its data URI, so each call sees the next
     * link opened.
     */
    private fun openedLink() = shadowOf(rule.activity).nextStartedActivity.dataString

    @Test
    fun profileShowsUserStatsAndCommunityLinkAndSignsOut() {
        // Two analyses scoring 70 and 85 give a count of 2, an average shown as 77 (from 77.5) and
        // a best of 85.
        openProfile(Triple("hitting", 70, 1), Triple("setting", 85, 0))
        // "AR" is the initials taken from the signed-in name.
        listOf("Alex Rivera", "AR", "alex.rivera@example.com", "2", "77", "85", "2 of 12 unlocked")
            .forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("Join the Community").performScrollTo().performClick()
        assertEquals("https://t.me/example_community", openedLink())
        rule.onNodeWithText("Sign Out").performScrollTo().performClick()
        // Sign-out returns to the sign-in screen.
        rule.onNodeWithText("Continue with Google").assertExists()
        // Repeated spaces still leave two initials.
        signInTestUser(name = "Ana  Maria Lopez")
        rule.onNode(hasText("Profile") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()
        rule.onNodeWithText("AM").assertExists()
    }

    @Test
    fun achievementsShowEveryBadgeWithProgressFromHistory() {
        // Three analyses on three consecutive days ending today, with scores 60, 75 and 95.
        openProfile(Triple("hitting", 60, 2), Triple("setting", 75, 1), Triple("serving", 95, 0))
        rule.onNodeWithText("Achievements").performScrollTo().performClick()
        rule.onNodeWithText("5 of 12 unlocked").assertExists()
        val grid = rule.onNode(hasScrollToNodeAction())
        (AchievementType.entries.map { it.displayName } + listOf("3/50", "3/7", "3/30", "3/5"))
            .forEach { grid.performScrollToNode(hasText(it)) }
    }

    @Test
    fun supportSendsThroughTheCallableAndShowsFaqAndContacts() {
        openProfile()
        rule.onNodeWithText("Help & Support").performScrollTo().performClick()
        val send = rule.onNodeWithText("Send message")
        // Send stays disabled while the message is empty.
        send.assertIsNotEnabled()
        rule.onNodeWithText("Message").performTextInput("Scores look off")
        // With no Firebase app the call fails.
        resetFirebase()
        send.performClick()
        rule.onNodeWithText("Couldn't send just now. Check your connection, or email us directly.").assertExists()
        // Starting Firebase again lets the same tap, with the typed message kept, go through.
        FirebaseApp.initializeApp(rule.activity)
        send.performClick()
        rule.onNodeWithText("✅ Message sent — we'll get back to you soon.").assertExists()
        val data = FirebaseFunctions.getInstance().calls.single() as Map<*, *>
        // The payload carries the signed-in email, a fixed subject, the typed message and the
        // app's version string.
        assertEquals(listOf("alex.rivera@example.com", "Support request", "Scores look off", "1.0 (1)"),
            listOf("email", "subject", "message", "appVersion").map { data[it] })

        rule.onNodeWithText("▸ How do I capture a highlight?").performScrollTo().performClick()
        // Opening an FAQ entry shows its answer.
        rule.onNodeWithText("Go to Analyze", substring = true).assertExists()
        rule.onNodeWithText("▸ Is my video private?").performScrollTo().performClick()
        // Opening a second entry collapses the first.
        rule.onNodeWithText("Go to Analyze", substring = true).assertDoesNotExist()
        rule.onNodeWithText("Analysis runs on your device", substring = true).assertExists()
        rule.onNodeWithText("✉️  support@helpdesk.example").performScrollTo().performClick()
        assertEquals("mailto:support@helpdesk.example", openedLink())
        rule.onNodeWithText("💬  Join the community on Telegram").performScrollTo().performClick()
        assertEquals("https://t.me/sample_team_chat", openedLink())
        // With no email app the tap opens nothing and the screen stays.
        shadowOf(rule.activity.application).checkActivities(true)
        rule.onNodeWithText("✉️  support@helpdesk.example").performScrollTo().performClick().assertExists()
    }

    @Test
    fun achievementStreakAndImprovementRules() {
        // Builds an analysis with a score and a timestamp that many days back, or no timestamp
        // when days is null.
        fun a(score: Int, days: Int?) = Analysis("", "", SkillType.Hitting, score, days?.let { daysAgo(it) })
        fun progress(type: AchievementType, vararg history: Analysis) =
            Achievements.compute(history.toList()).single { it.type == type }.progress
        // Counts back from today or yesterday over distinct days until a gap; undated ones are skipped.
        assertEquals(3, progress(AchievementType.Streak7Days, a(0, 1), a(0, 2), a(0, 2), a(0, 3), a(0, 5), a(0, null)))
        // The newest analysis is two days back, neither today nor yesterday, so the streak is 0.
        assertEquals(0, progress(AchievementType.Streak7Days, a(0, 2), a(0, 3)))
        // Newest minus oldest by date, whatever the list order; a decline gives 0.
        assertEquals(18, progress(AchievementType.Improvement25, a(80, 0), a(99, null), a(62, 3)))
        // Here the newer score is lower, a decline, so progress is 0.
        assertEquals(0, progress(AchievementType.Improvement25, a(62, 0), a(80, 3)))

        // Local midnights 23 hours apart, as when daylight saving starts overnight, are one day apart.
        val saved = TimeZone.getDefault()
        val start = Calendar.getInstance().apply { add(Calendar.DATE, -2) }
        try {
            // Saving time starts at 01:00 on the date two days back and ends six months later on
            // the 1st. With the default one-hour saving, that date's midnight and the next are 23
            // hours apart.
            TimeZone.setDefault(SimpleTimeZone(0, "local", start[Calendar.MONTH], start[Calendar.DATE], 0, 3_600_000,
                (start[Calendar.MONTH] + 6) % 12, 1, 0, 3_600_000))
            val noon = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 12) }
            // Noon today and on each of the three days before, since also steps the calendar back
            // after each timestamp is taken.
            val days = (0..3).map { a(0, null).copy(createdAt = Timestamp(noon.time)).also { noon.add(Calendar.DATE, -1) } }
            // All four days count only if the 23-hour day is still treated as one day.
            assertEquals(4, progress(AchievementType.Streak7Days, *days.toTypedArray()))
        } finally {
            TimeZone.setDefault(saved)
        }
    }
}
