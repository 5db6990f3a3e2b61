/*
 * States of the analysis screen, from choosing a skill to a scored result or an error.
 */
package com.talrovio.volleyform.analyze

sealed interface AnalyzeState {
    data object PickingSkill : AnalyzeState
    /**
     * The view model's progress runs 0 to 1: pose detection fills up to 0.9, and scoring starts at
     * 0.95.
     */
    data class Analyzing(val progress: Float, val phase: String) : AnalyzeState
    data class Done(val result: AnalysisResult, val skill: SkillType) : AnalyzeState
    data class Failed(val message: String) : AnalyzeState
}
