package com.talrovio.volleyform.analyze

/**
 * How strictly technique is scored; [ScoringThresholds.forDifficulty] maps each level to its
 * preset.
 */
enum class ScoringDifficulty {
    Beginner, Advanced, Pro
}
