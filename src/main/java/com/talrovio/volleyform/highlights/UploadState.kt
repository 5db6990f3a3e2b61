/*
 * Upload status: idle, uploading with progress, done, or failed carrying a message.
 */
package com.talrovio.volleyform.highlights

sealed interface UploadState {
    data object Idle : UploadState
    data class Uploading(val progress: Float) : UploadState
    data object Done : UploadState
    data class Failed(val message: String) : UploadState
}
