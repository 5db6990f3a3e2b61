package com.talrovio.volleyform.analyze

/**
 * One video frame with a detected person: its time in seconds and the joints found, keyed by
 * [JointName.key].
 */
data class PoseFrame(
    val timestamp: Double,
    val joints: Map<String, JointPosition>
)
