package com.talrovio.volleyform.analyze

/**
 * Aggregated result of one analysis: overall score, technique scores,
 * injury risk and feedback.
 */
data class AnalysisResult(
    val overallScore: Int,
    val techniqueScores: TechniqueScores,
    val injuryRisk: InjuryRiskAssessment,
    val feedback: List<FeedbackItem>,
)
