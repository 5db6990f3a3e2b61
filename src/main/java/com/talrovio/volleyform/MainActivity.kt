package com.talrovio.volleyform

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.talrovio.volleyform.auth.AuthRepository
import com.talrovio.volleyform.ui.theme.VolleyFormTheme
import com.talrovio.volleyform.widget.StreakTracker

/** Launcher activity: the sign-in screen while signed out, the main scaffold once signed in. */
class MainActivity : ComponentActivity() {
    private val authRepository = AuthRepository()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Counts today's open for the widget's streak.
        StreakTracker.recordOpen(this)
        setContent {
            VolleyFormTheme {
                Surface(color = MaterialTheme.colorScheme.background) {
                    // Signing out sends authState back to null, which returns to the sign-in screen.
                    val user by authRepository.authState.collectAsState(initial = authRepository.currentUser)
                    if (user == null) LoginScreen(authRepository) else MainScaffold(authRepository)
                }
            }
        }
    }
}
