package com.talrovio.volleyform.analyze

/**
 * An injury-related finding, optionally tied to a frame timestamp.
 */
data class InjuryFlag(
    val type: String,
    val severity: RiskLevel,
    val description: String,
    val timestamp: Double? = null
)
