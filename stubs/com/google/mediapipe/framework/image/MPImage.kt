// Stand-in for MediaPipe's MPImage and BitmapImageBuilder (com.google.mediapipe:tasks-vision),
// which are not served here: the image only carries the bitmap it was built from.
package com.google.mediapipe.framework.image

import android.graphics.Bitmap

class MPImage internal constructor(internal val bitmap: Bitmap)

class BitmapImageBuilder(private val bitmap: Bitmap) {
    fun build(): MPImage = MPImage(bitmap)
}
