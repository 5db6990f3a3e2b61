/*
 * Renders a scrollable help screen with three parts: a contact form that sends the user's message
 * to a Firebase callable function, an accordion of fixed FAQ answers, and rows that hand off to
 * outside apps. Form state lives in remembered mutable states. The send button launches a
 * coroutine on the composition's scope that raises the sending flag, awaits the call, and then
 * sets either sent, which swaps the form for a confirmation, or an error line. Only one FAQ entry
 * is open at a time, tracked by its index, and Back just calls the caller's onBack.
 */
package com.talrovio.volleyform.profile

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talrovio.volleyform.ui.theme.VFColors
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.functions.FirebaseFunctions
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Question-answer pairs shown in list order; an entry's position is the index that openFaq
 * compares against.
 */
private val FAQ = listOf(
    "How do I capture a highlight?" to "Go to Analyze → ⭐ Record & Highlight, film your player, and tap the star the moment they make a great play. We grab the seconds before it and can score and share it instantly.",
    "Why didn't my clip post to the reel?" to "Clips post automatically now. If you were offline at the match, it retries the next time you open the app. Make sure you're signed in.",
    "Is my video private?" to "Analysis runs on your device. A clip only becomes public if you post it to the community Highlight Reel — and every posted clip is screened before it appears.",
    "How does scoring work?" to "We track your body points and grade the technique, giving a 0–100 score plus one coaching cue. Tap 👍/👎 to tell us if it looks right — that trains the AI."
)

@Composable
fun SupportScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Prefilled from the signed-in user's email, or empty when there is no user or no email; the
    // user can still edit it before sending.
    val email = remember { mutableStateOf(FirebaseAuth.getInstance().currentUser?.email ?: "") }
    val subject = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }
    val sent = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // -1 means no entry is open; otherwise it holds the index of the one expanded entry.
    val openFaq = remember { mutableStateOf(-1) }

    // Built once and kept for the composition, formatted as name then code, e.g. versionName 1.4.2
    // with code 42 gives "1.4.2 (42)". Any failure in the lookup yields an empty string, which is
    // still sent with the request.
    val appVersion = remember {
        try {
            val pi = context.packageManager.getPackageInfo(context.packageName, 0)
            "${pi.versionName} (${pi.versionCode})"
        } catch (e: Exception) { "" }
    }

    // Everything sits in one scrolling column, so the form, FAQ and contact rows scroll together,
    // with 12dp between direct children.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Help & Support", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 8.dp))

        // ── message us ────────────────────────────────
        if (sent.value) {
            Text("✅ Message sent — we'll get back to you soon.",
                color = VFColors.success, fontWeight = FontWeight.Medium)
        } else {
            OutlinedTextField(email.value, { email.value = it }, label = { Text("Your email") },
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), singleLine = true)
            OutlinedTextField(subject.value, { subject.value = it }, label = { Text("Subject") },
                modifier = Modifier.fillMaxWidth(), singleLine = true)
            // Not single-line, so it wraps and grows inside a fixed 140dp box.
            OutlinedTextField(message.value, { message.value = it }, label = { Text("Message") },
                modifier = Modifier.fillMaxWidth().height(140.dp))
            // Shown only while a failure message is set, directly above the button.
            error.value?.let { Text(it, color = VFColors.error, fontSize = 13.sp) }
            // Enabled only when the message has non-blank text and no request is in flight, so a
            // second tap cannot start a parallel send.
            Button(
                onClick = {
                    scope.launch {
                        // Raising sending first disables the button, and clearing error removes
                        // the previous failure line before the retry.
                        sending.value = true; error.value = null
                        try {
                            // A blank subject becomes "Support request"; email and message go as
                            // typed, without trimming, so the email may be empty.
                            val data = hashMapOf(
                                "email" to email.value,
                                "subject" to subject.value.ifBlank { "Support request" },
                                "message" to message.value,
                                "platform" to "Android",
                                "appVersion" to appVersion
                            )
                            // await suspends until the callable task finishes; a failed task
                            // throws here and lands in the catch below.
                            FirebaseFunctions.getInstance()
                                .getHttpsCallable("submitSupportRequest").call(data).await()
                            // Once true, the form is replaced by the confirmation, and nothing on
                            // this screen sets it back to false.
                            sent.value = true
                        } catch (e: Exception) {
                            // Every exception maps to the same text; the cause itself is not kept.
                            error.value = "Couldn't send just now. Check your connection, or email us directly."
                        }
                        // Reset after both outcomes so the button is usable again after a failure.
                        sending.value = false
                    }
                },
                enabled = message.value.isNotBlank() && !sending.value,
                modifier = Modifier.fillMaxWidth().height(50.dp)
            ) {
                // While sending, a small spinner and label replace the button text.
                if (sending.value) { CircularProgressIndicator(modifier = Modifier.height(18.dp)); Text("  Sending…") }
                else Text("Send message")
            }
        }

        // ── FAQ ───────────────────────────────────────
        Text("Quick answers", fontSize = 17.sp, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = 10.dp))
        // Tapping the open entry sets -1 and closes it; tapping another entry opens that one
        // instead, closing the first.
        FAQ.forEachIndexed { i, (q, a) ->
            Column(
                modifier = Modifier.fillMaxWidth().clickable { openFaq.value = if (openFaq.value == i) -1 else i }
                    .padding(vertical = 6.dp)
            ) {
                // The arrow glyph reflects whether this entry is the expanded one.
                Text((if (openFaq.value == i) "▾ " else "▸ ") + q, fontWeight = FontWeight.Medium, color = VFColors.textPrimary)
                if (openFaq.value == i) Text(a, color = VFColors.textSecondary, fontSize = 14.sp,
                    modifier = Modifier.padding(top = 4.dp))
            }
        }

        // ── direct contact ────────────────────────────
        Text("Other ways to reach us", fontSize = 17.sp, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = 10.dp))
        Row(
            modifier = Modifier.fillMaxWidth().clickable {
                // Hands the link to whichever installed app handles ACTION_VIEW for it.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/sample_team_chat")))
            }.padding(vertical = 10.dp)
        ) { Text("💬  Join the community on Telegram", color = VFColors.primary) }
        Row(
            modifier = Modifier.fillMaxWidth().clickable {
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps. With none
                // installed nothing opens, and the address stays on screen.
                try {
                    context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@helpdesk.example")))
                } catch (_: ActivityNotFoundException) {
                }
            }.padding(vertical = 10.dp)
        ) { Text("✉️  support@helpdesk.example", color = VFColors.primary) }

        // Leaves the screen only through the caller's callback; unsent form text is not kept here.
        OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth().height(48.dp).padding(top = 8.dp)) { Text("Back") }
    }
}
