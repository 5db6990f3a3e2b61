package com.talrovio.volleyform.analyze

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * Reads body joints from a video with the on-device MediaPipe pose landmarker.
 *
 * Frames are sampled every [FRAME_STEP_US] from the start of the clip. Frames without a person
 * are dropped, so an empty frame list means nobody was found.
 */
class PoseEstimator(private val appContext: Context) {
    private var landmarker: PoseLandmarker? = null

    /**
     * onProgress gets the share of sampled frames done, from just above 0 up to 1. Decoding and
     * detection run off the main thread.
     */
    suspend fun extractPoses(
        context: Context,
        videoUri: Uri,
        model: String,
        onProgress: (Float) -> Unit = {},
    ): PoseData = withContext(Dispatchers.Default) {
        // "lightning" is the quick model used for auto-scoring; any other name gets the full one.
        val detector = PoseLandmarker.createFromFile(
            appContext,
            if (model == "lightning") "pose_landmarker_lite.task" else "pose_landmarker_full.task",
        )
        landmarker = detector
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, videoUri)
            val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
            val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 0
            val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 0
            // A 2 s clip gives the 20 times 0, 0.1 s, …, 1.9 s.
            val times = (0L until durationMs * 1000 step FRAME_STEP_US).toList()
            val frames = mutableListOf<PoseFrame>()
            times.forEachIndexed { i, timeUs ->
                // OPTION_CLOSEST decodes the frame at that exact time rather than the nearest
                // keyframe.
                val bitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST)
                val landmarks = bitmap?.let { detector.detect(BitmapImageBuilder(it).build()).landmarks().firstOrNull() }
                if (landmarks != null) {
                    frames.add(
                        PoseFrame(
                            timestamp = timeUs / 1_000_000.0,
                            joints = JointName.mediaPipeIndexToJoint.entries.associate { (index, joint) ->
                                val lm = landmarks[index]
                                joint.key to JointPosition(lm.x().toDouble(), lm.y().toDouble(), lm.visibility().orElse(0f).toDouble())
                            },
                        )
                    )
                }
                onProgress((i + 1).toFloat() / times.size)
            }
            PoseData(
                analysisId = UUID.randomUUID().toString(),
                videoWidth = width,
                videoHeight = height,
                fps = 1_000_000.0 / FRAME_STEP_US,
                frames = frames,
            )
        } finally {
            retriever.release()
        }
    }

    fun close() {
        landmarker?.close()
    }

    private companion object {
        /** 100 ms between sampled frames, i.e. 10 frames per second. */
        const val FRAME_STEP_US = 100_000L
    }
}
