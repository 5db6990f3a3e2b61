package com.talrovio.volleyform.capture

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.talrovio.volleyform.analyze.SkillType
import com.talrovio.volleyform.highlights.HighlightsRepository

// Uploads the clip as a highlight and reports the outcome through postState.
suspend fun postHighlight(
    context: Context, src: Uri, settings: CaptureSettings, skill: MutableState<SkillType>,
    caption: MutableState<String>, postState: MutableState<String>
) {
    // runCatching also catches cancellation, so a cancelled upload shows "Retry" too.
    runCatching {
        // The progress callback is ignored, so postState changes only once the upload ends.
        HighlightsRepository().upload(
            context, src,
            postTitle(settings, skill.value, caption.value),
            skill.value.key
        ) { }
    }.onSuccess { postState.value = "Posted ✓" }
    .onFailure { postState.value = "Retry" }
}

/**
 * Player name, skill and caption joined with " · ", blank parts left out, e.g.
 * "Alex · Hitting · Match point". Cut to the 120 characters the repository keeps.
 */
fun postTitle(settings: CaptureSettings, skill: SkillType, caption: String): String =
    listOf(settings.lastPlayer, skill.displayName, caption).map { it.trim() }
        .filter { it.isNotEmpty() }.joinToString(" · ").take(120)
