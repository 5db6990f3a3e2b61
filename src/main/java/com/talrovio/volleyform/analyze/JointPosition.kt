package com.talrovio.volleyform.analyze

/**
 * 2D coordinates of a joint with a detection confidence.
 */
data class JointPosition(
    val x: Double,
    val y: Double,
    val confidence: Double
)
