package com.talrovio.volleyform.capture

import android.content.Context
import android.net.Uri

import com.talrovio.volleyform.analyze.AnalysisResult
import com.talrovio.volleyform.analyze.PoseEstimator
import com.talrovio.volleyform.analyze.ScoringDifficulty
import com.talrovio.volleyform.analyze.SkillType
import com.talrovio.volleyform.analyze.TechniqueAnalysisService

/**
 * One-shot pose scoring of a captured clip: poses are extracted with the "lightning" model and
 * scored at beginner difficulty. Returns null when no pose frames were found.
 */
object CaptureScoring {
    suspend fun analyze(context: Context, videoUri: Uri, skill: SkillType): AnalysisResult? {
        // A new estimator is built on every call.
        val pose = PoseEstimator(context).extractPoses(context, videoUri, "lightning")
        // Returns before scoring, so the service never receives a clip without pose frames.
        if (pose.frames.isEmpty()) return null
        return TechniqueAnalysisService(ScoringDifficulty.Beginner).analyze(pose, skill)
    }
}
