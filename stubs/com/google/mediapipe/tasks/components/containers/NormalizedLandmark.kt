// Stand-in for MediaPipe's NormalizedLandmark (com.google.mediapipe:tasks-vision), which is not
// served here: x and y are fractions of the image width and height.
package com.google.mediapipe.tasks.components.containers

import java.util.Optional

class NormalizedLandmark(private val nx: Float, private val ny: Float, private val vis: Float) {
    fun x(): Float = nx
    fun y(): Float = ny
    fun visibility(): Optional<Float> = Optional.of(vis)
}
