package com.talrovio.volleyform.analyze

/**
 * Video metadata and all pose frames of an analysis.
 */
data class PoseData(
    val analysisId: String,
    val videoWidth: Int,
    val videoHeight: Int,
    val fps: Double,
    val frames: List<PoseFrame>
)
