package com.talrovio.volleyform.analyze

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Runs the on-device pose → scoring pipeline for a picked video.
 *
 * The whole clip is scored for one chosen skill. State is held in a StateFlow the screen
 * collects; the analysis is saved to the local history via [AnalysisRepository].
 */
class AnalyzeViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = AnalysisRepository()

    private val _state = MutableStateFlow<AnalyzeState>(AnalyzeState.PickingSkill)
    val state: StateFlow<AnalyzeState> = _state

    var difficulty: ScoringDifficulty = ScoringDifficulty.Beginner

    fun reset() { _state.value = AnalyzeState.PickingSkill }

    fun analyze(videoUri: Uri, skill: SkillType) {
        _state.value = AnalyzeState.Analyzing(0f, "Detecting pose…")
        viewModelScope.launch {
            val app = getApplication<Application>()
            val estimator = PoseEstimator(app)
            try {
                // Pose progress p is scaled into the first 90% of the bar, so p = 0.5 shows 0.45.
                val data = estimator.extractPoses(app, videoUri, "local") { p ->
                    _state.value = AnalyzeState.Analyzing(0.9f * p, "Detecting pose…")
                }
                // No frames means no person was found, so scoring is skipped.
                if (data.frames.isEmpty()) {
                    _state.value = AnalyzeState.Failed("Couldn't detect a person in the video. Make sure the full body is visible.")
                    return@launch
                }
                _state.value = AnalyzeState.Analyzing(0.95f, "Scoring technique…")
                // difficulty is read only here, so a change made during pose detection still
                // applies.
                val result = TechniqueAnalysisService(difficulty).analyze(data, skill)
                // Saving is best-effort; a failed save still shows the result.
                runCatching { repo.save(result, skill) }
                _state.value = AnalyzeState.Done(result, skill)
            } catch (e: Exception) {
                _state.value = AnalyzeState.Failed(e.message ?: "Analysis failed")
            } finally {
                // Runs after success, failure and the early return, so the estimator is released
                // on every path.
                estimator.close()
            }
        }
    }
}
