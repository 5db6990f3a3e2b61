/*
 * Shows a centered sign-in screen that starts Google sign-in through the given AuthRepository,
 * with a spinner while the attempt runs and the failure message if it throws. Each click sets
 * busy, clears any old error, and then launches the sign-in in a coroutine. Because busy replaces
 * the button with the spinner, a second attempt cannot start until the first one ends.
 */
package com.talrovio.volleyform

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talrovio.volleyform.auth.AuthRepository
import com.talrovio.volleyform.ui.theme.VFColors
import kotlinx.coroutines.launch

@Composable
fun LoginScreen(authRepository: AuthRepository) {
    val context = LocalContext.current
    // This scope belongs to the composition, so a pending sign-in is cancelled if LoginScreen
    // leaves it.
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    // Null means nothing is shown, so a failure whose exception has a null message also shows
    // nothing.
    var error by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier.fillMaxSize().padding(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            "VOLLEYFORM",
            style = MaterialTheme.typography.headlineLarge,
            color = VFColors.primary,
            fontWeight = FontWeight.Black,
            letterSpacing = 2.sp,
        )
        Spacer(Modifier.height(10.dp))
        Text(
            "Analyze your technique.\nShare your best hits.",
            color = VFColors.textSecondary,
            modifier = Modifier.padding(bottom = 40.dp),
        )
        if (busy) {
            CircularProgressIndicator(color = VFColors.primary)
        } else {
            Button(
                onClick = {
                    busy = true
                    error = null
                    scope.launch {
                        // runCatching turns any exception from signInWithGoogle into the displayed
                        // message instead of letting it escape the coroutine.
                        runCatching { authRepository.signInWithGoogle(context) }
                            .onFailure { error = it.message }
                        // This runs after both success and failure, so the button always comes
                        // back once the attempt finishes.
                        busy = false
                    }
                },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                colors = ButtonDefaults.buttonColors(containerColor = VFColors.primary),
            ) { Text("Continue with Google", fontWeight = FontWeight.Bold) }
        }
        // This appears below the button or spinner and is cleared each time a new attempt starts.
        error?.let {
            Spacer(Modifier.height(16.dp))
            Text(it, color = VFColors.error)
        }
    }
}
