/*
 * Stops the recorder when the owning Compose disposable effect leaves composition.
 */
package com.talrovio.volleyform.capture

import androidx.compose.runtime.DisposableEffectResult

class HighlightRecorderDisposable(private val recorder: HighlightRecorder) : DisposableEffectResult {
    override fun dispose() {
        recorder.stop()
    }
}
