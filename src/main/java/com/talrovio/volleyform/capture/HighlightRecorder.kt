package com.talrovio.volleyform.capture

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.os.Looper

import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Clip recorder. Records continuously to a cache file; [captureHighlight] keeps recording for
 * [tailSec] more seconds, then stops, trims the last [lookbackSec] + [tailSec] seconds into a clip
 * for [onClip] and starts a fresh recording.
 */
class HighlightRecorder(private val context: Context) {

    /**
     * Must be set before start(); start() silently does nothing while this is null.
     */
    var videoCapture: VideoCapture<Recorder>? = null
    private var recording: Recording? = null

    private val _isRecording = mutableStateOf(false)
    val isRecording: Boolean get() = _isRecording.value

    private val _highlightCount = mutableIntStateOf(0)
    val highlightCount: Int get() = _highlightCount.value

    var lookbackSec: Int = 7

    /** [wantRecording] is true between start() and stop(); it decides whether recording restarts
     *  after a highlight clip has been finalized. */
    private var wantRecording = false
    /**
     * Also acts as the pending-highlight flag. captureHighlight sets it, and stop() or onFinalized
     * clears it.
     */
    private var restartAfterFinalize = false
    private var currentFile: File? = null
    /** Seconds of recording kept after the highlight button press. */
    private val tailSec = 2

    /** Called (on the main thread) with each finished highlight trimmed to one clip. */
    var onClip: ((Uri) -> Unit)? = null

    /**
     * withAudioEnabled needs RECORD_AUDIO, so callers must check that it is granted before calling
     * start().
     */
    @SuppressLint("MissingPermission")
    fun start() {
        val vc = videoCapture ?: return
        wantRecording = true
        // Each (re)start writes a new file in the cache.
        val f = File(context.cacheDir, "vf_rec_${System.nanoTime()}.mp4")
        currentFile = f
        val opts = FileOutputOptions.Builder(f).build()
        // The callback runs on the main executor, so onFinalized reads the flags on the same
        // thread that sets them. Each recording keeps its own file f.
        recording = vc.output
            .prepareRecording(context, opts)
            .withAudioEnabled()
            .start(ContextCompat.getMainExecutor(context)) { event ->
                if (event is VideoRecordEvent.Finalize) onFinalized(f)
            }
        _isRecording.value = true
    }

    /**
     * Highlight button: keep recording for [tailSec] more seconds, then stop so the file finalizes
     * into a clip.
     */
    fun captureHighlight() {
        // A second press is ignored until the pending clip finalizes, so each tail window yields
        // at most one clip.
        if (!_isRecording.value || restartAfterFinalize) return
        restartAfterFinalize = true
        _highlightCount.value++
        // Stops the recording that was running at the press, not one started since.
        val pressed = recording
        Handler(Looper.getMainLooper()).postDelayed({ pressed?.stop() }, tailSec * 1000L)
    }

    /**
     * Stop recording and flip the light off immediately. A pending highlight is dropped.
     */
    fun stop() {
        wantRecording = false
        // Cleared before stopping, so the finalize caused by this stop produces no clip.
        restartAfterFinalize = false
        recording?.stop()
        _isRecording.value = false
    }

    /**
     * Runs when a recording file finalizes. Only a finalize triggered by [captureHighlight]
     * produces a clip: the file is trimmed off the main thread, then recording restarts (if still
     * wanted) and the clip is handed to [onClip] on the main thread.
     */
    private fun onFinalized(file: File) {
        // The flag is read and cleared together, so a finalize that no highlight caused deletes
        // the file without trimming.
        val startAfter = restartAfterFinalize
        restartAfterFinalize = false
        if (!startAfter) { file.delete(); return }
        // Nothing records while the file is trimmed, so a press now is ignored until the restart.
        _isRecording.value = false
        CoroutineScope(Dispatchers.IO).launch {
            val out = extractLastWindow(file)
            file.delete()
            withContext(Dispatchers.Main) {
                // Restarts only after the trim ends. A stop() during trimming clears wantRecording
                // and prevents the restart.
                if (wantRecording) start()
                out?.let { onClip?.invoke(Uri.fromFile(it)) }
            }
        }
    }

    /**
     * Trim [file] to its last [lookbackSec] + [tailSec] seconds. Returns the trimmed file, or null
     * on a probe/cut failure.
     */
    private fun extractLastWindow(file: File): File? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(file.absolutePath)
            // Duration comes back as milliseconds in a string. If it is missing or not numeric, no
            // clip is made.
            val durMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull() ?: return null
            val durUs = durMs * 1000L
            // For a 60 s file with lookback 7 and tail 2, the cut runs from 51,000,000 µs to
            // 60,000,000 µs. Files shorter than 9 s start at 0.
            val startUs = maxOf(0L, durUs - (lookbackSec + tailSec) * 1_000_000L)
            VideoTrimmer.trim(file.absolutePath, startUs, durUs, context.cacheDir)
        } catch (_: Exception) {
            null
        } finally {
            // A failure in release is swallowed, so it cannot replace the trim result.
            try {
                retriever.release()
            } catch (_: Exception) {
            }
        }
    }
}
