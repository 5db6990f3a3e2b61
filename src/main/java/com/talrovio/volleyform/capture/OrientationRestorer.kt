/*
 * On dispose, restores the activity's saved requested orientation, or unspecified when none was
 * saved; a null activity does nothing.
 */
package com.talrovio.volleyform.capture

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.DisposableEffectResult

class OrientationRestorer(private val activity: Activity?, private val previous: Int?) : DisposableEffectResult {
    override fun dispose() {
        activity?.requestedOrientation = previous ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
