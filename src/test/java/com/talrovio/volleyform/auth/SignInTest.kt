/*
 * Covers both outcomes of the Continue with Google button. With a Google account added through
 * addGoogleAccount, the app reaches Home and greets the account's first name. With the framework
 * credential service off and no account, it shows an error and offers the button again. tearDown
 * clears Firebase so no signed-in user carries into the next test.
 */
package com.talrovio.volleyform.auth

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talrovio.volleyform.MainActivity
import com.talrovio.volleyform.addGoogleAccount
import com.talrovio.volleyform.resetFirebase
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowServiceManager

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SignInTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = resetFirebase()

    @Test
    fun googleAccountSignsInToHome() {
        addGoogleAccount("Jordan Lee", "jordan.lee@example.com")
        compose.onNodeWithText("Continue with Google").performClick()
        compose.onNodeWithText("Jordan").assertExists()
        compose.onNodeWithText("Quick Actions").assertExists()
    }

    @Test
    fun noGoogleAccountShowsErrorAndBringsButtonBack() {
        // Only the framework service is turned off here; unlike addGoogleAccount, no account is
        // added.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        compose.onNodeWithText("Continue with Google").performClick()
        compose.onNodeWithText("No Google account on this device").assertExists()
        compose.onNodeWithText("Continue with Google").assertExists()
    }
}
