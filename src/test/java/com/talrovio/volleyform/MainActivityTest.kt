/*
 * Robolectric UI tests that launch MainActivity on a 360 by 640 dp screen and drive it by
 * semantics. They cover the signed-out start, every tab and two Home cards after a test sign-in,
 * and the paywall in front of research. Premium status and Firebase are process-wide, so tearDown
 * resets both after every test.
 */
package com.talrovio.volleyform

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talrovio.volleyform.premium.Entitlements
import com.talrovio.volleyform.widget.StreakTracker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() {
        // Puts premium back on after a test switched it off, since isPremium is shared and would
        // carry into the next test.
        Entitlements.isPremium.value = true
        resetFirebase()
    }

    /**
     * Requires the Tab role as well as the text, because a label such as Training is also a
     * heading on its own screen.
     */
    private fun openTab(label: String) = rule.onNode(
        hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)
    ).performClick()

    @Test
    fun signedOutStartShowsSignInAndRecordsTheDaysOpen() {
        rule.onNodeWithText("Continue with Google").assertExists()
        // Just opening the app, before any sign-in, counts as one day in the streak.
        assertEquals(1, StreakTracker.currentStreak(rule.activity))
    }

    @Test
    fun tabsAndHomeCardsOpenTheirScreens() {
        signInTestUser()
        rule.onNodeWithText("Alex").assertExists()
        openTab("Analyze")
        rule.onNodeWithText("⭐ Record & Highlight").assertExists()
        openTab("Training")
        rule.onNodeWithText("Mental Game").assertExists()
        openTab("Highlights")
        rule.onNodeWithText("Popular").assertExists()
        openTab("Profile")
        rule.onNodeWithText("Sign Out").assertExists()
        openTab("Home")
        rule.onNodeWithText("Mental Game").performScrollTo().performClick()
        rule.onNodeWithText("All the tips").assertExists()
        // Back returns to Home, where the next card is scrolled to and tapped.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.onNodeWithText("Learn from the Pros").performScrollTo().performClick()
        rule.onNodeWithText("Reference Library").assertExists()
    }

    @Test
    fun researchWithoutPremiumShowsThePaywall() {
        signInTestUser()
        Entitlements.isPremium.value = false
        openTab("Training")
        rule.onNodeWithText("Grow Your Knowledge", substring = true).performScrollTo().performClick()
        rule.onNodeWithText("Unlock Grow Your Knowledge").assertExists()
    }
}
