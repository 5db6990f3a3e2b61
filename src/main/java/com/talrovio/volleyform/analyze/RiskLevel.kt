package com.talrovio.volleyform.analyze

/**
 * key is the lowercase name stored as injury_risk, separate from the constant's own name.
 */
enum class RiskLevel(val key: String) {
    Low("low"), Moderate("moderate"), High("high")
}
