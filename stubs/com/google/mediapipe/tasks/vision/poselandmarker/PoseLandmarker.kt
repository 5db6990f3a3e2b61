// Stand-in for MediaPipe's pose landmarker (com.google.mediapipe:tasks-vision), which is not
// served here, and no pose model can run on these machines. Instead of a model it reads body
// points painted into the frame:
//
//   Landmark i (0..32, MediaPipe's order: 0 nose, 11/12 shoulders, 13/14 elbows, 15/16 wrists,
//   23/24 hips, 25/26 knees, 27/28 ankles, ...) is a dot of the exact opaque colour
//   rgb(255, 7 * i, 0). The landmark lies at the centre of that colour's pixels, as a fraction of
//   the frame's width and height, with visibility 1. A landmark without a dot comes back at
//   (0, 0) with visibility 0, as the model reports every landmark of a pose it finds. A frame
//   with no dot at all holds no person: landmarks() is empty.
//
// The model file named in createFromFile is not read.
package com.google.mediapipe.tasks.vision.poselandmarker

import android.content.Context
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark

class PoseLandmarker private constructor() {
    companion object {
        fun createFromFile(context: Context, modelPath: String): PoseLandmarker = PoseLandmarker()
    }

    fun detect(image: MPImage): PoseLandmarkerResult {
        val w = image.bitmap.width
        val h = image.bitmap.height
        val pixels = IntArray(w * h)
        image.bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val sumX = DoubleArray(33)
        val sumY = DoubleArray(33)
        val count = IntArray(33)
        for ((p, c) in pixels.withIndex()) {
            val g = (c shr 8) and 0xFF
            if (c and 0xFFFF00FF.toInt() != 0xFFFF0000.toInt() || g % 7 != 0 || g / 7 > 32) continue
            sumX[g / 7] += p % w + 0.5
            sumY[g / 7] += p / w + 0.5
            count[g / 7]++
        }
        if (count.all { it == 0 }) return PoseLandmarkerResult(emptyList())
        return PoseLandmarkerResult(listOf((0..32).map { i ->
            if (count[i] == 0) NormalizedLandmark(0f, 0f, 0f)
            else NormalizedLandmark((sumX[i] / count[i] / w).toFloat(), (sumY[i] / count[i] / h).toFloat(), 1f)
        }))
    }

    fun close() {}
}

class PoseLandmarkerResult(private val poses: List<List<NormalizedLandmark>>) {
    fun landmarks(): List<List<NormalizedLandmark>> = poses
}
