package com.talrovio.volleyform.analyze

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * A front-on player, y growing downward: wrists 0.05 above the nose and 0.08 apart, elbows at
 * about 100°, feet 0.16 apart under hips 0.12 apart. kneeX is each knee's distance from the
 * centre line: 0.08 stands almost straight (172°), 0.18 bends to 108°, 0.01 collapses inward.
 */
fun body(kneeX: Double = 0.08): Map<JointName, Pair<Double, Double>> = mapOf(
    JointName.Nose to (0.5 to 0.3),
    JointName.LeftShoulder to (0.42 to 0.4), JointName.RightShoulder to (0.58 to 0.4),
    JointName.LeftElbow to (0.38 to 0.3), JointName.RightElbow to (0.62 to 0.3),
    JointName.LeftWrist to (0.46 to 0.25), JointName.RightWrist to (0.54 to 0.25),
    JointName.LeftHip to (0.44 to 0.6), JointName.RightHip to (0.56 to 0.6),
    JointName.LeftKnee to (0.5 - kneeX to 0.75), JointName.RightKnee to (0.5 + kneeX to 0.75),
    JointName.LeftAnkle to (0.42 to 0.9), JointName.RightAnkle to (0.58 to 0.9),
)

/** A set: the knees bend from 172° down to 108° and straighten again over 12 frames. */
val settingKnees = listOf(0.08, 0.1, 0.12, 0.14, 0.16, 0.18, 0.18, 0.16, 0.14, 0.12, 0.1, 0.08)

class TechniqueAnalysisServiceTest {
    private fun clip(kneeXs: List<Double>) = PoseData("a1", 1080, 1920, 10.0, kneeXs.mapIndexed { i, k ->
        PoseFrame(i / 10.0, body(k).entries.associate { (j, p) -> j.key to JointPosition(p.first, p.second, 1.0) })
    })

    private fun AnalysisResult.messages() = feedback.map { it.message }

    @Test
    fun settingScoresTighterAtHigherDifficulty() {
        val beginner = TechniqueAnalysisService(ScoringDifficulty.Beginner).analyze(clip(settingKnees), SkillType.Setting)
        assertEquals(
            listOf("Hand Position" to 100, "Footwork" to 90, "Contact Point" to 100, "Follow Through" to 100, "Body Alignment" to 90),
            beginner.techniqueScores.scoresForSkill(SkillType.Setting),
        )
        assertEquals(96, beginner.overallScore)
        assertEquals(RiskLevel.Low, beginner.injuryRisk.overallRisk)
        assertEquals(FeedbackPriority.Positive, beginner.feedback.map { it.priority }.distinct().single())

        // Wrists 0.05 over the nose miss pro's 0.07 "well above" mark; pro's bases are lower too.
        val pro = TechniqueAnalysisService(ScoringDifficulty.Pro).analyze(clip(settingKnees), SkillType.Setting)
        assertEquals(listOf(18, 90, 80, 85, 90), pro.techniqueScores.scoresForSkill(SkillType.Setting).map { it.second })
        assertEquals(72, pro.overallScore)
        assertEquals("SET HIGHER! Get your hands well above your forehead", pro.feedback.first().message)
    }

    @Test
    fun kneeValgusLandingMakesTheHitHighRisk() {
        // The last quarter (3 of 12 frames) is the landing, with the knees 0.02 apart.
        val r = TechniqueAnalysisService().analyze(clip(List(9) { 0.08 } + List(3) { 0.01 }), SkillType.Hitting)
        assertEquals(RiskLevel.High, r.injuryRisk.overallRisk)
        assertEquals(RiskLevel.Moderate, r.injuryRisk.kneeRisk)
        assertEquals(RiskLevel.Low, r.injuryRisk.shoulderRisk)
        assertEquals(List(3) { "knee_valgus" }, r.injuryRisk.flags!!.map { it.type })
        assertEquals(listOf(0.9, 1.0, 1.1), r.injuryRisk.flags!!.map { it.timestamp })
        // Landing loses 20 per collapsed frame: 75 - 60.
        assertEquals(listOf(70, 70, 97, 72, 15), r.techniqueScores.scoresForSkill(SkillType.Hitting).map { it.second })
        assertEquals(64, r.overallScore)
    }

    @Test
    fun emptyClipKeepsBaseScoresAndTakesBothKneeDeductions() {
        val setting = TechniqueAnalysisService().analyze(clip(emptyList()), SkillType.Setting)
        // Knee range -180 and min angle 180: 50 - 20 - 25.
        assertEquals(listOf(40, 50, 50, 5, 50), setting.techniqueScores.scoresForSkill(SkillType.Setting).map { it.second })
        assertEquals(39, setting.overallScore)
        assertEquals(
            listOf("Use your legs more - bend and extend to generate power", "Bend your knees more - you're standing too straight"),
            setting.messages(),
        )

        val hitting = TechniqueAnalysisService().analyze(clip(emptyList()), SkillType.Hitting)
        assertEquals(listOf(70, 70, 60, 72, 75), hitting.techniqueScores.scoresForSkill(SkillType.Hitting).map { it.second })
        assertEquals(listOf("Good arm swing mechanics", "Good landing mechanics - knees tracking well"), hitting.messages())
        assertEquals(RiskLevel.Low, hitting.injuryRisk.overallRisk)
        assertNull(hitting.injuryRisk.flags)
    }
}
