/*
 * Plays one video from a URL full screen with a Media3 ExoPlayer. The player is created and
 * prepared inside `remember`, shown through a PlayerView hosted in AndroidView, and released by a
 * DisposableEffect when the screen leaves composition.
 */
package com.talrovio.volleyform.highlights

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

@Composable
fun PlayerScreen(videoUrl: String) {
    val context = LocalContext.current
    // `remember` has no keys, so the player is built once with the first `videoUrl` and kept
    // across recompositions.
    val player = remember {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(videoUrl))
            prepare()
            // Playback starts on its own as soon as the media is ready.
            playWhenReady = true
        }
    }
    // Release the player when the screen leaves composition.
    DisposableEffect(Unit) {
        onDispose { player.release() }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The factory runs once and attaches the remembered player to the new PlayerView.
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply { this.player = player }
            },
            modifier = Modifier.fillMaxSize(),
        )
    }
}
