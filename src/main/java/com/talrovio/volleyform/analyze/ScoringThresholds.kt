/*
 * Holds the tuning numbers for scoring hand, elbow and knee measurements plus an overall
 * multiplier, and offers three fixed presets. Callers pass a ScoringDifficulty to forDifficulty
 * and get back one of the shared instances. Every field is val, so a preset cannot change in
 * place; a different level needs its own constructor call or a copy.
 */
package com.talrovio.volleyform.analyze

/**
 * In every preset the hand ratios fall from excellent to good to mediocre, kneeRangeExcellent
 * exceeds kneeRangeGood, and elbowGoodMin stays below elbowGoodMax.
 */
data class ScoringThresholds(
    // Hand thresholds
    val handWellAboveThreshold: Double,
    val handExcellentRatio: Double,
    val handGoodRatio: Double,
    val handMediocreRatio: Double,
    val handBaseScore: Int,
    
    // Elbow thresholds
    val elbowGoodMin: Double,
    val elbowGoodMax: Double,
    val elbowBaseScore: Int,
    
    // Knee thresholds
    val kneeRangeExcellent: Double,
    val kneeRangeGood: Double,
    val kneeBentThreshold: Double,
    val kneeBaseScore: Int,
    
    // General scoring
    val baseScoreMultiplier: Double
) {
    companion object {
        /**
         * From beginner to pro, the hand threshold, the hand ratios and both knee ranges rise. The
         * base scores, kneeBentThreshold and the multiplier fall, and the elbow window narrows
         * from a width of 60 to 40 to 30.
         */
        val beginner = ScoringThresholds(
            handWellAboveThreshold = 0.03,
            handExcellentRatio = 0.5,
            handGoodRatio = 0.3,
            handMediocreRatio = 0.15,
            handBaseScore = 40,
            elbowGoodMin = 85.0,
            elbowGoodMax = 145.0,
            elbowBaseScore = 50,
            kneeRangeExcellent = 20.0,
            kneeRangeGood = 12.0,
            kneeBentThreshold = 160.0,
            kneeBaseScore = 50,
            baseScoreMultiplier = 1.0
        )

        val advanced = ScoringThresholds(
            handWellAboveThreshold = 0.05,
            handExcellentRatio = 0.6,
            handGoodRatio = 0.4,
            handMediocreRatio = 0.2,
            handBaseScore = 30,
            elbowGoodMin = 90.0,
            elbowGoodMax = 130.0,
            elbowBaseScore = 40,
            kneeRangeExcellent = 25.0,
            kneeRangeGood = 15.0,
            kneeBentThreshold = 150.0,
            kneeBaseScore = 40,
            baseScoreMultiplier = 0.95
        )

        val pro = ScoringThresholds(
            handWellAboveThreshold = 0.07,
            handExcellentRatio = 0.7,
            handGoodRatio = 0.5,
            handMediocreRatio = 0.3,
            handBaseScore = 20,
            elbowGoodMin = 95.0,
            elbowGoodMax = 125.0,
            elbowBaseScore = 30,
            kneeRangeExcellent = 30.0,
            kneeRangeGood = 20.0,
            kneeBentThreshold = 145.0,
            kneeBaseScore = 30,
            baseScoreMultiplier = 0.9
        )

        /**
         * The when has no else branch, so every ScoringDifficulty value needs an arm here or this
         * will not compile.
         */
        fun forDifficulty(difficulty: ScoringDifficulty): ScoringThresholds {
            return when (difficulty) {
                ScoringDifficulty.Beginner -> beginner
                ScoringDifficulty.Advanced -> advanced
                ScoringDifficulty.Pro -> pro
            }
        }
    }
}
