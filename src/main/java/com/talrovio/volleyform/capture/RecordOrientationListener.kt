package com.talrovio.volleyform.capture

import android.content.Context
import android.view.OrientationEventListener
import android.view.Surface

/**
 * Keeps the recorder's target rotation in sync with physical device orientation,
 * so footage is upright regardless of how the phone is held.
 */
class RecordOrientationListener(
    context: Context,
    private val recorder: HighlightRecorder
) : OrientationEventListener(context) {
    override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) return
        // Device angle runs opposite to Surface rotation, so tilting to about 90° maps to
        // ROTATION_270. With no videoCapture yet, nothing happens.
        recorder.videoCapture?.setTargetRotation(
            when (orientation) { in 45..134 -> Surface.ROTATION_270; in 135..224 -> Surface.ROTATION_180; in 225..314 -> Surface.ROTATION_90; else -> Surface.ROTATION_0 }
        )
    }
}
