/*
 * Compose screen where a user picks a video, chooses a skill and an optional title, starts an
 * upload through HighlightsViewModel, and then sees the progress or the result. The chosen video,
 * title and skill live in remembered local state. Upload progress comes from the view model's
 * uploadState flow. When that state reaches Done, the screen resets the view model's upload state,
 * clears its own fields and calls onUploaded.
 */
package com.talrovio.volleyform.highlights

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talrovio.volleyform.ui.theme.VFColors

@Composable
fun UploadScreen(viewModel: HighlightsViewModel, onUploaded: () -> Unit) {
    val ctx = LocalContext.current
    var videoUri by remember { mutableStateOf<Uri?>(null) }
    var title by remember { mutableStateOf("") }
    val currentSkill by viewModel.selectedSkill.collectAsState()
    // currentSkill is the remember key, so skill is re-seeded whenever the view model's
    // selectedSkill changes. A chip tap only overrides it until the next such change.
    var skill by remember(currentSkill) { mutableStateOf(currentSkill) }
    val state by viewModel.uploadState.collectAsState()

    // PickVisualMedia delivers null when the user cancels the picker, so cancelling also clears
    // any earlier selection.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { videoUri = it }

    Column(
        modifier = Modifier.fillMaxSize().padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "Share a Highlight",
            style = MaterialTheme.typography.headlineLarge,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        )
        Text(
            "Post your best rep. The community votes the top plays onto the leaderboard.",
            color = VFColors.textSecondary,
            modifier = Modifier.fillMaxWidth(),
        )

        // Skill picker
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
            // Each SKILLS entry is destructured as an (id, label) pair. The id serves both as the
            // list key and as the value stored in skill, so ids must be unique.
            items(Highlight.SKILLS, key = { it.first }) { (id, label) ->
                SkillChip(label = label, selected = skill == id, onClick = { skill = id })
            }
        }

        OutlinedButton(
            onClick = { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly)) },
            modifier = Modifier.fillMaxWidth(),
        ) { Text(if (videoUri == null) "Choose video" else "Video selected ✓") }

        OutlinedTextField(
            value = title,
            onValueChange = { title = it.take(120) },
            label = { Text("Title (optional)") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )

        when (val st = state) {
            is UploadState.Uploading -> {
                LinearProgressIndicator(progress = { st.progress }, modifier = Modifier.fillMaxWidth(), color = VFColors.primary)
                // progress is read as a fraction; for example 0.456 shows "Uploading… 45%" because
                // toInt truncates.
                Text("Uploading… ${(st.progress * 100).toInt()}%", color = VFColors.textSecondary)
            }
            is UploadState.Failed -> Text(st.message, color = VFColors.error)
            is UploadState.Done -> {
                Text("Posted! 🏐", color = VFColors.success)
                // These calls run during composition rather than from a click. They run again on
                // every recomposition while the state is still Done, so the clearing and
                // onUploaded depend on resetUpload moving the state away from Done.
                viewModel.resetUpload()
                videoUri = null; title = ""; onUploaded()
            }
            UploadState.Idle -> {}
        }

        Spacer(Modifier.height(4.dp))
        // A click with no video does nothing. The button is disabled only while uploading, so
        // after Failed the user can retry with the same video and title.
        Button(
            onClick = { videoUri?.let { viewModel.upload(ctx, it, title, skill) } },
            enabled = videoUri != null && state !is UploadState.Uploading,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            colors = ButtonDefaults.buttonColors(containerColor = VFColors.primary),
        ) { Text("Upload", fontWeight = FontWeight.Bold) }
    }
}
