/*
 * Disables the orientation listener once the owning Compose effect is disposed, stopping its
 * callbacks.
 */
package com.talrovio.volleyform.capture

import androidx.compose.runtime.DisposableEffectResult

class OrientationListenerDisposable(private val listener: RecordOrientationListener) : DisposableEffectResult {
    override fun dispose() = listener.disable()
}
