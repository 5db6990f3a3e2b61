/*
 * Scores a recorded pose sequence for one of five volleyball skills and returns an overall score,
 * per-component technique scores, coaching feedback and an injury-risk assessment. analyze picks a
 * per-skill method, and that method runs several component analyzers over pose.frames. Each
 * analyzer returns a ComponentResult holding a score, feedback items and sometimes injury flags;
 * the skill method copies the scores into a fresh TechniqueScores, appends feedback in call order
 * and averages the scores through overall. Analyzers share only the thresholds fixed at
 * construction and small joint-lookup and angle helpers, so call order between them does not
 * matter and nothing carries over between analyze calls.
 */
package com.talrovio.volleyform.analyze

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * The difficulty argument is read once to pick the thresholds and is not kept as a field.
 */
class TechniqueAnalysisService(difficulty: ScoringDifficulty = ScoringDifficulty.Beginner) {

    /**
     * Only the Setting analyzers (hand position, elbow angle, knee bend) read these thresholds, so
     * difficulty changes Setting results only; every other analyzer uses fixed numbers.
     */
    private val thresholds = ScoringThresholds.forDifficulty(difficulty)

    /**
     * The when is an exhaustive expression over SkillType, so a new enum entry will not compile
     * until it gets a branch here; Serving goes through the Hitting analysis.
     */
    fun analyze(poseData: PoseData, skill: SkillType): AnalysisResult {
        return when (skill) {
            SkillType.Setting -> analyzeSetting(poseData)
            SkillType.Hitting -> analyzeHitting(poseData)
            SkillType.Serving -> analyzeServing(poseData)
            SkillType.Blocking -> analyzeBlocking(poseData)
            SkillType.Passing -> analyzePassing(poseData)
        }
    }

    // Angle at the vertex joint in degrees, 0 if either segment has no length
    private fun angle(j1: JointPosition, vertex: JointPosition, j3: JointPosition): Double {
        // The two limb vectors point away from the vertex. For example, j1 (1,0), vertex (0,0) and
        // j3 (0,1) give a dot product of 0 and lengths of 1, so cos is 0 and the angle is 90°.
        val ba = Pair(j1.x - vertex.x, j1.y - vertex.y)
        val bc = Pair(j3.x - vertex.x, j3.y - vertex.y)

        val dotProduct = ba.first * bc.first + ba.second * bc.second
        val v1 = sqrt(ba.first * ba.first + ba.second * ba.second)
        val v2 = sqrt(bc.first * bc.first + bc.second * bc.second)

        // A collapsed segment yields 0°, which callers average in as a fully bent joint rather
        // than skipping the frame.
        if (v1 <= 0 || v2 <= 0) return 0.0
        // Rounding can push the ratio slightly past ±1, where acos would return NaN, so it is
        // clamped first.
        val cosAngle = (dotProduct / (v1 * v2)).coerceIn(-1.0, 1.0)
        return acos(cosAngle) * 180 / PI
    }

    /**
     * Joints are looked up by name.key; an absent joint gives null, and callers either skip the
     * frame or return null themselves.
     */
    private fun jointAt(frame: PoseFrame, name: JointName): JointPosition? {
        return frame.joints[name.key]
    }

    /**
     * The vertex is the elbow, so about 180° means a straight arm. The result is null unless
     * shoulder, elbow and wrist on the chosen side are all present.
     */
    private fun elbowAngle(f: PoseFrame, left: Boolean): Double? {
        val s = jointAt(f, if (left) JointName.LeftShoulder else JointName.RightShoulder) ?: return null
        val e = jointAt(f, if (left) JointName.LeftElbow else JointName.RightElbow) ?: return null
        val w = jointAt(f, if (left) JointName.LeftWrist else JointName.RightWrist) ?: return null
        return angle(s, e, w)
    }

    /**
     * The vertex is the knee, so about 180° means a straight leg and smaller values mean more
     * bend.
     */
    private fun kneeAngle(f: PoseFrame, left: Boolean): Double? {
        val h = jointAt(f, if (left) JointName.LeftHip else JointName.RightHip) ?: return null
        val k = jointAt(f, if (left) JointName.LeftKnee else JointName.RightKnee) ?: return null
        val a = jointAt(f, if (left) JointName.LeftAnkle else JointName.RightAnkle) ?: return null
        return angle(h, k, a)
    }

    /**
     * The vertex is the hip, between the trunk line and the thigh; only the left side is used, in
     * passing posture.
     */
    private fun hipAngle(f: PoseFrame, left: Boolean): Double? {
        val s = jointAt(f, if (left) JointName.LeftShoulder else JointName.RightShoulder) ?: return null
        val h = jointAt(f, if (left) JointName.LeftHip else JointName.RightHip) ?: return null
        val k = jointAt(f, if (left) JointName.LeftKnee else JointName.RightKnee) ?: return null
        return angle(s, h, k)
    }

    // Tilt of the forearm platform (elbow midpoint to wrist midpoint) against the horizontal, in degrees
    private fun platformAngle(f: PoseFrame): Double? {
        val lw = jointAt(f, JointName.LeftWrist) ?: return null
        val rw = jointAt(f, JointName.RightWrist) ?: return null
        val le = jointAt(f, JointName.LeftElbow) ?: return null
        val re = jointAt(f, JointName.RightElbow) ?: return null

        val wristMidX = (lw.x + rw.x) / 2
        val wristMidY = (lw.y + rw.y) / 2
        val elbowMidX = (le.x + re.x) / 2
        val elbowMidY = (le.y + re.y) / 2

        val dx = wristMidX - elbowMidX
        val dy = wristMidY - elbowMidY
        // A vertical platform would divide by zero, and atan alone can only reach ±90° anyway.
        if (dx == 0.0) return 90.0
        val angle = atan(dy / dx) * 180 / PI
        // The absolute value drops direction, so up and down tilts of equal size match. Example:
        // elbow midpoint (0.5,0.5) and wrist midpoint (0.6,0.4) give dx 0.1 and dy -0.1, so
        // atan(-1) is -45°, returned as 45.
        return abs(angle)
    }

    /**
     * Timestamp defaults to null for feedback that sums up the whole clip rather than a single
     * frame.
     */
    private fun createFeedback(cat: String, msg: String, pri: FeedbackPriority, ts: Double? = null): FeedbackItem {
        return FeedbackItem(category = cat, message = msg, priority = pri, timestamp = ts)
    }

    /**
     * Null scores are dropped and the mean is truncated by integer division, e.g. 80, 75 and 72
     * sum to 227, and 227/3 gives 75. With no scores present the result falls back to 70.
     */
    private fun overall(scores: List<Int?>): Int {
        val c = scores.filterNotNull()
        return if (c.isEmpty()) 70 else c.sum() / c.size
    }

    /**
     * Five independent component analyses are run and their results are put in the shared
     * TechniqueScores slots. Elbow angle goes into contactPoint and knee bend into followThrough.
     */
    private fun analyzeSetting(pose: PoseData): AnalysisResult {
        val scores = TechniqueScores()
        val feedback = mutableListOf<FeedbackItem>()

        val hand = analyzeHandPosition(pose)
        val foot = analyzeFootwork(pose)
        val align = analyzeBodyAlignment(pose)
        val elbow = analyzeSettingElbowAngle(pose)
        val knee = analyzeSettingKneeBend(pose)

        scores.handPosition = hand.score
        scores.footwork = foot.score
        scores.bodyAlignment = align.score
        scores.contactPoint = elbow.score
        scores.followThrough = knee.score

        feedback.addAll(hand.feedback)
        feedback.addAll(foot.feedback)
        feedback.addAll(align.feedback)
        feedback.addAll(elbow.feedback)
        feedback.addAll(knee.feedback)

        val overallScore = overall(
            listOf(scores.handPosition, scores.footwork, scores.bodyAlignment, scores.contactPoint, scores.followThrough)
        )
        // Risk is a constant Low with no flags, since none of the Setting analyzers produce injury
        // flags.
        val risk = InjuryRiskAssessment(overallRisk = RiskLevel.Low)

        return AnalysisResult(
            overallScore = overallScore,
            techniqueScores = scores,
            injuryRisk = risk,
            feedback = feedback
        )
    }

    private fun analyzeHitting(pose: PoseData): AnalysisResult {
        val scores = TechniqueScores()
        val feedback = mutableListOf<FeedbackItem>()
        val injuryFlags = mutableListOf<InjuryFlag>()

        val approach = analyzeApproach(pose)
        scores.approachTiming = approach.score
        feedback.addAll(approach.feedback)

        val armSwing = analyzeArmSwing(pose)
        scores.armSwing = armSwing.score
        feedback.addAll(armSwing.feedback)
        injuryFlags.addAll(armSwing.injuryFlags)

        // Contact height returns a bare score, so it adds nothing to feedback or injury flags.
        scores.contactHeight = calculateContactHeightScore(pose)

        val landing = analyzeLandingMechanics(pose)
        scores.landingMechanics = landing.score
        feedback.addAll(landing.feedback)
        injuryFlags.addAll(landing.injuryFlags)

        // hipRotation is a constant, not measured from the frames, yet it still counts as one of
        // the five values averaged below.
        scores.hipRotation = 72

        val overallScore = overall(
            listOf(scores.approachTiming, scores.armSwing, scores.contactHeight, scores.landingMechanics, scores.hipRotation)
        )

        // Overall risk is the highest severity among all flags: High if any landing knee flag
        // exists, Moderate if only shoulder flags exist.
        val overallRisk = when {
            injuryFlags.any { it.severity == RiskLevel.High } -> RiskLevel.High
            injuryFlags.any { it.severity == RiskLevel.Moderate } -> RiskLevel.Moderate
            else -> RiskLevel.Low
        }

        // Shoulder and knee risk become Moderate whenever that component raised any flag, whatever
        // the flags' own severity. An empty flag list is reported as null rather than as an empty
        // list.
        val risk = InjuryRiskAssessment(
            overallRisk = overallRisk,
            shoulderRisk = if (armSwing.injuryFlags.isEmpty()) RiskLevel.Low else RiskLevel.Moderate,
            kneeRisk = if (landing.injuryFlags.isEmpty()) RiskLevel.Low else RiskLevel.Moderate,
            flags = if (injuryFlags.isEmpty()) null else injuryFlags
        )

        return AnalysisResult(
            overallScore = overallScore,
            techniqueScores = scores,
            injuryRisk = risk,
            feedback = feedback
        )
    }

    /**
     * Scores, risk and feedback are exactly those of Hitting; copy replaces only the feedback,
     * with one toss Suggestion appended after the Hitting items.
     */
    private fun analyzeServing(pose: PoseData): AnalysisResult {
        val r = analyzeHitting(pose)
        return r.copy(
            feedback = r.feedback + createFeedback(
                "Serving",
                "Keep your toss consistent and in front of your hitting shoulder",
                FeedbackPriority.Suggestion
            )
        )
    }

    /**
     * Counts frames by wrist height relative to the nose and by wrist spread, then turns the frame
     * ratios into a bonus or penalty on the difficulty's base score.
     */
    private fun analyzeHandPosition(pose: PoseData): ComponentResult {
        val feedback = mutableListOf<FeedbackItem>()
        var score = thresholds.handBaseScore
        var wellAbove = 0
        var barelyAbove = 0
        var low = 0
        val wellAboveThreshold = thresholds.handWellAboveThreshold
        // The middle band starts at 40% of the well-above threshold, e.g. 0.1 gives a barely-above
        // cutoff of 0.04.
        val barelyAboveThreshold = wellAboveThreshold * 0.4
        var together = 0
        var tooWide = 0
        var total = 0

        for (f in pose.frames) {
            val lw = jointAt(f, JointName.LeftWrist) ?: continue
            val rw = jointAt(f, JointName.RightWrist) ?: continue
            val nose = jointAt(f, JointName.Nose) ?: continue

            total++
            val avgWristY = (lw.y + rw.y) / 2
            val spread = abs(lw.x - rw.x)
            // Positive when the mean wrist y is smaller than the nose y, which means higher in a
            // frame whose y grows downward, as calculateContactHeightScore also assumes.
            val relative = nose.y - avgWristY

            if (relative > wellAboveThreshold) {
                wellAbove++
            } else if (relative > barelyAboveThreshold) {
                barelyAbove++
            } else {
                low++
            }

            // Spread between 0.15 and 0.3 counts as neither together nor too wide.
            if (spread < 0.15) together++
            else if (spread > 0.3) tooWide++
        }

        // If no frame had both wrists and the nose, the base score is returned
        // unclamped-by-adjustment and no feedback is given.
        if (total > 0) {
            val wellAboveRatio = wellAbove.toDouble() / total
            val barelyAboveRatio = barelyAbove.toDouble() / total
            val lowRatio = low.toDouble() / total
            val togetherRatio = together.toDouble() / total
            val tooWideRatio = tooWide.toDouble() / total

            // Branches are tried in order, so the first ratio that wellAboveRatio exceeds decides
            // the bonus. Only when none is exceeded is a penalty used; for example, barely 0.4 and
            // low 0.6 give (0.2+0.6)*25 = 20 points off.
            score = when {
                wellAboveRatio > thresholds.handExcellentRatio -> score + 60
                wellAboveRatio > thresholds.handGoodRatio -> score + 35
                wellAboveRatio > thresholds.handMediocreRatio -> score + 10
                else -> score - ((barelyAboveRatio * 0.5 + lowRatio) * 25).toInt()
            }

            // Spread adjustments are truncated separately: a together ratio of 0.55 adds int(5.5)
            // = 5, and a too-wide ratio of 0.5 removes int(7.5) = 7.
            score += (10 * togetherRatio).toInt()
            score -= (15 * tooWideRatio).toInt()

            // These message cutoffs are fixed, not taken from thresholds, so the score bonus and
            // the message can come from different bands.
            if (wellAboveRatio > 0.5) {
                feedback.add(createFeedback("Hand Position", "Great hand position - setting well above your forehead", FeedbackPriority.Positive))
            } else if (wellAboveRatio < 0.2) {
                feedback.add(createFeedback("Hand Position", "SET HIGHER! Get your hands well above your forehead", FeedbackPriority.Critical))
            }

            if (tooWideRatio > 0.3) {
                feedback.add(createFeedback("Hand Position", "Keep your hands closer together when setting", FeedbackPriority.Important))
            }
        }

        // Bonuses and penalties can push past either bound, so the result is clamped to 0..100.
        return ComponentResult(score.coerceIn(0, 100), feedback)
    }

    /**
     * A frame counts as a good stance when the ankle spread is between 0.8 and 1.5 times the hip
     * width, both measured horizontally.
     */
    private fun analyzeFootwork(pose: PoseData): ComponentResult {
        val feedback = mutableListOf<FeedbackItem>()
        var score = 50
        var good = 0
        var total = 0

        for (f in pose.frames) {
            val la = jointAt(f, JointName.LeftAnkle) ?: continue
            val ra = jointAt(f, JointName.RightAnkle) ?: continue
            val lh = jointAt(f, JointName.LeftHip) ?: continue
            val rh = jointAt(f, JointName.RightHip) ?: continue
            total++

            val stance = abs(la.x - ra.x)
            val hipWidth = abs(lh.x - rh.x)
            if (stance >= hipWidth * 0.8 && stance <= hipWidth * 1.5) good++
        }

        if (total > 0) {
            val goodRatio = good.toDouble() / total
            // Score runs linearly from 50 to 90. For example, 7 good frames out of 10 give 78;
            // since 0.7 is not above 0.7, no Positive message is added.
            score = (50 + 40 * goodRatio).toInt()
            if (goodRatio > 0.7) {
                feedback.add(createFeedback("Footwork", "Good athletic stance", FeedbackPriority.Positive))
            } else if (goodRatio < 0.3) {
                feedback.add(createFeedback("Footwork", "Widen your stance for better balance", FeedbackPriority.Important))
            }
        }

        return ComponentResult(score.coerceIn(0, 100), feedback)
    }

    /**
     * A frame counts as aligned when the horizontal gap between the shoulder and hip midpoints is
     * under 0.08.
     */
    private fun analyzeBodyAlignment(pose: PoseData): ComponentResult {
        val feedback = mutableListOf<FeedbackItem>()
        var score = 50
        var aligned = 0
        var total = 0

        for (f in pose.frames) {
            val ls = jointAt(f, JointName.LeftShoulder) ?: continue
            val rs = jointAt(f, JointName.RightShoulder) ?: continue
            val lh = jointAt(f, JointName.LeftHip) ?: continue
            val rh = jointAt(f, JointName.RightHip) ?: continue
            total++

            val shoulderMidX = (ls.x + rs.x) / 2
            val hipMidX = (lh.x + rh.x) / 2
            if (abs(shoulderMidX - hipMidX) < 0.08) aligned++
        }

        if (total > 0) {
            val alignedRatio = aligned.toDouble() / total
            score = (50 + 40 * alignedRatio).toInt()
        }
        // This check sits outside the total guard, but with no usable frames the score stays 50,
        // so praise needs an aligned ratio of at least 0.625 (50 + 40*0.625 = 75).
        if (score >= 75) {
            feedback.add(createFeedback("Body Alignment", "Great body alignment - shoulders over hips", FeedbackPriority.Positive))
        }

        return ComponentResult(score.coerceIn(0, 100), feedback)
    }

    private fun analyzeApproach(pose: PoseData): ComponentResult {
        var score = 70
        val feedback = mutableListOf<FeedbackItem>()

        // Needs more than 10 frames. take(5).firstOrNull and takeLast(5).lastOrNull reduce to the
        // very first and very last frame, and abs makes the direction of travel irrelevant.
        val approachFrames = pose.frames.size
        if (approachFrames > 10) {
            val firstHip = pose.frames.take(5).firstOrNull()?.let { jointAt(it, JointName.LeftHip) }
            val lastHip = pose.frames.takeLast(5).lastOrNull()?.let { jointAt(it, JointName.LeftHip) }

            if (firstHip != null && lastHip != null && abs(lastHip.x - firstHip.x) > 0.1) {
                score += 15
                feedback.add(createFeedback("Approach", "Good forward momentum in your approach", FeedbackPriority.Positive))
            }
        }

        // The result is only ever 70 or 85, so it is returned without clamping; a missing left hip
        // in either end frame gives 70.
        return ComponentResult(score, feedback)
    }

    /**
     * Looks only at the right arm and scores every frame that shows it, so one clip can produce
     * many injury flags.
     */
    private fun analyzeArmSwing(pose: PoseData): ComponentResult {
        var score = 70
        val feedback = mutableListOf<FeedbackItem>()
        val injuryFlags = mutableListOf<InjuryFlag>()

        for (f in pose.frames) {
            val s = jointAt(f, JointName.RightShoulder) ?: continue
            val e = jointAt(f, JointName.RightElbow) ?: continue
            val w = jointAt(f, JointName.RightWrist) ?: continue

            val se = sqrt((e.x - s.x) * (e.x - s.x) + (e.y - s.y) * (e.y - s.y))
            val ew = sqrt((w.x - e.x) * (w.x - e.x) + (w.y - e.y) * (w.y - e.y))

            // Each frame where the upper arm and forearm together span more than 0.4 adds 10, so
            // three such frames already reach the cap of 100 applied on return.
            if (se + ew > 0.4) {
                score += 10
            }

            // A wrist more than 0.2 to the left of the right shoulder, and above it, adds one
            // Moderate flag per such frame.
            if (w.x < s.x - 0.2 && w.y < s.y) {
                injuryFlags.add(
                    InjuryFlag(
                        type = "shoulder_impingement_risk",
                        severity = RiskLevel.Moderate,
                        description = "Arm position may put stress on shoulder",
                        timestamp = f.timestamp
                    )
                )
            }
        }

        // The message depends only on flags, so a clip in which the right arm never appears still
        // gets the Positive message.
        if (injuryFlags.isEmpty()) {
            feedback.add(createFeedback("Arm Swing", "Good arm swing mechanics", FeedbackPriority.Positive))
        } else {
            feedback.add(createFeedback("Arm Swing", "Watch your shoulder position - avoid excessive external rotation", FeedbackPriority.Critical))
        }

        return ComponentResult(min(100, score), feedback, injuryFlags)
    }

    private fun analyzeLandingMechanics(pose: PoseData): ComponentResult {
        var score = 75
        val feedback = mutableListOf<FeedbackItem>()
        val injuryFlags = mutableListOf<InjuryFlag>()

        // The landing window is the last quarter of frames, at least one. For example, 10 frames
        // give the last 2, and 3 frames give the last 1 because 3/4 is 0.
        val landingFrames = pose.frames.takeLast(max(1, pose.frames.size / 4))

        // Frames need both hips, both knees and the left ankle; the right ankle is never read.
        for (f in landingFrames) {
            val lh = jointAt(f, JointName.LeftHip) ?: continue
            val lk = jointAt(f, JointName.LeftKnee) ?: continue
            val la = jointAt(f, JointName.LeftAnkle) ?: continue
            val rk = jointAt(f, JointName.RightKnee) ?: continue
            val rh = jointAt(f, JointName.RightHip) ?: continue

            val kneeDistance = abs(lk.x - rk.x)
            val hipWidth = abs(lh.x - rh.x)
            // A knee gap under 60% of the hip gap adds a High flag and 20 points off for every
            // such frame, so the score can fall quickly.
            if (kneeDistance < hipWidth * 0.6) {
                injuryFlags.add(
                    InjuryFlag(
                        type = "knee_valgus",
                        severity = RiskLevel.High,
                        description = "Knees collapsing inward during landing - ACL risk",
                        timestamp = f.timestamp
                    )
                )
                score -= 20
            }

            val thigh = sqrt((lk.x - lh.x) * (lk.x - lh.x) + (lk.y - lh.y) * (lk.y - lh.y))
            val shin = sqrt((la.x - lk.x) * (la.x - lk.x) + (la.y - lk.y) * (la.y - lk.y))
            // Compares left shin and thigh lengths as projected in the image. The first frame
            // whose shin exceeds 1.2 thighs adds a timed message and ends the loop, so later
            // landing frames are not checked for knee valgus either.
            if (shin > thigh * 1.2) {
                feedback.add(createFeedback("Landing", "Bend your knees more when landing to absorb impact", FeedbackPriority.Important, f.timestamp))
                score -= 10
                break
            }
        }

        // The Positive message appears only when no valgus flag and no knee-bend message were
        // produced.
        if (injuryFlags.isEmpty() && feedback.isEmpty()) {
            feedback.add(createFeedback("Landing", "Good landing mechanics - knees tracking well", FeedbackPriority.Positive))
        }

        // Only a floor is applied, because the score starts at 75 and can only go down.
        return ComponentResult(max(0, score), feedback, injuryFlags)
    }

    /**
     * A frame is good when the mean of both elbow angles lies in the inclusive range between the
     * thresholds' good minimum and maximum. The score is base + 50*goodRatio, truncated.
     */
    private fun analyzeSettingElbowAngle(pose: PoseData): ComponentResult {
        var score = thresholds.elbowBaseScore
        val feedback = mutableListOf<FeedbackItem>()
        var good = 0
        var total = 0

        for (f in pose.frames) {
            val l = elbowAngle(f, true) ?: continue
            val r = elbowAngle(f, false) ?: continue
            val avg = (l + r) / 2
            total++
            if (avg >= thresholds.elbowGoodMin && avg <= thresholds.elbowGoodMax) good++
        }

        if (total > 0) {
            val goodRatio = good.toDouble() / total
            score = (thresholds.elbowBaseScore + 50 * goodRatio).toInt()
            if (goodRatio >= 0.7) {
                feedback.add(createFeedback("Elbow Position", "Great elbow angles for setting", FeedbackPriority.Positive))
            } else if (goodRatio < 0.3) {
                // With fewer than 30% good frames, 25 points come off but the score is held at no
                // less than 20 before the final clamp.
                score = max(20, score - 25)
                feedback.add(createFeedback("Elbow Position", "Keep elbows bent at 90-120° for proper form", FeedbackPriority.Important))
            }
        }

        return ComponentResult(score.coerceIn(0, 100), feedback)
    }

    private fun analyzeSettingKneeBend(pose: PoseData): ComponentResult {
        var score = thresholds.kneeBaseScore
        val feedback = mutableListOf<FeedbackItem>()
        var hasGoodBend = false
        // These start values are a sentinel. With no frame that has both knee angles, minAngle
        // stays 180, maxAngle stays 0 and kneeRange becomes -180, and the checks below run on
        // those values.
        var minAngle = 180.0
        var maxAngle = 0.0

        for (f in pose.frames) {
            val l = kneeAngle(f, true) ?: continue
            val r = kneeAngle(f, false) ?: continue
            val avg = (l + r) / 2

            minAngle = min(minAngle, avg)
            maxAngle = max(maxAngle, avg)

            if (avg < thresholds.kneeBentThreshold) hasGoodBend = true
        }

        val kneeRange = maxAngle - minAngle

        // kneeRange is the spread between the most bent and most straight mean knee angles over
        // the clip. Between half of kneeRangeGood and kneeRangeGood the score is unchanged.
        if (kneeRange > thresholds.kneeRangeExcellent) {
            score += 40
            feedback.add(createFeedback("Leg Drive", "Excellent leg drive through the set", FeedbackPriority.Positive))
        } else if (kneeRange > thresholds.kneeRangeGood) {
            score += 20
        } else if (kneeRange < thresholds.kneeRangeGood * 0.5) {
            score -= 20
            feedback.add(createFeedback("Leg Drive", "Use your legs more - bend and extend to generate power", FeedbackPriority.Important))
        }

        // The bonus needs the deepest bend to be at least 10° under kneeBentThreshold. The penalty
        // needs it to be more than 5° above, and values between those leave the score alone.
        if (hasGoodBend && minAngle < thresholds.kneeBentThreshold - 10) {
            score += 15
        } else if (minAngle > thresholds.kneeBentThreshold + 5) {
            score -= 25
            feedback.add(createFeedback("Stance", "Bend your knees more - you're standing too straight", FeedbackPriority.Important))
        }

        return ComponentResult(score.coerceIn(0, 100), feedback)
    }

    /**
     * Height is taken as 1 - y of the right wrist, maximised over frames. For example, y 0.2 gives
     * 60 + 40 = 100 and y 0.5 gives 85; with no wrist, or a wrist below y 1, the result stays 60.
     */
    private fun calculateContactHeightScore(pose: PoseData): Int {
        var maxHeight = 0.0
        for (f in pose.frames) {
            val w = jointAt(f, JointName.RightWrist) ?: continue
            maxHeight = max(maxHeight, 1.0 - w.y)
        }
        return min(100.0, 60 + 50 * maxHeight).toInt()
    }

    /**
     * Blocking reuses the landing analysis, stores the arm-extension result in the armSwing slot
     * and fixes shoulder risk at Low, so only landing can raise the risk.
     */
    private fun analyzeBlocking(pose: PoseData): AnalysisResult {
        val scores = TechniqueScores()
        val feedback = mutableListOf<FeedbackItem>()
        val injuryFlags = mutableListOf<InjuryFlag>()

        val hand = analyzeBlockingHandPosition(pose)
        scores.handPosition = hand.score
        feedback.addAll(hand.feedback)

        val foot = analyzeBlockingFootwork(pose)
        scores.footwork = foot.score
        feedback.addAll(foot.feedback)

        val align = analyzeBlockingAlignment(pose)
        scores.bodyAlignment = align.score
        feedback.addAll(align.feedback)

        val landing = analyzeLandingMechanics(pose)
        scores.landingMechanics = landing.score
        feedback.addAll(landing.feedback)
        injuryFlags.addAll(landing.injuryFlags)

        val armExt = analyzeBlockingArmExtension(pose)
        scores.armSwing = armExt.score
        feedback.addAll(armExt.feedback)

        val overallScore = overall(
            listOf(scores.handPosition, scores.footwork, scores.bodyAlignment, scores.landingMechanics, scores.armSwing)
        )

        val overallRisk = when {
            injuryFlags.any { it.severity == RiskLevel.High } -> RiskLevel.High
            injuryFlags.any { it.severity == RiskLevel.Moderate } -> RiskLevel.Moderate
            else -> RiskLevel.Low
        }

        val risk = InjuryRiskAssessment(
            overallRisk = overallRisk,
            shoulderRisk = RiskLevel.Low,
            kneeRisk = if (landing.injuryFlags.isEmpty()) RiskLevel.Low else RiskLevel.Moderate,
            flags = if (injuryFlags.isEmpty()) null else injuryFlags
        )

        return AnalysisResult(
            overallScore = overallScore,
            techniqueScores = scores,
            injuryRisk = risk,
            feedback = feedback
        )
    }

    /**
     * Each frame with both wrists above their shoulders adds 5, plus 5 more if the wrist spread is
     * within 1.2 shoulder widths. The first too-wide frame adds a timed message and stops the
     * scan, and a long clip simply saturates at the clamp.
     */
    private fun analyzeBlockingHandPosition(pose: PoseData): ComponentResult {
        var score = 70
        val feedback = mutableListOf<FeedbackItem>()

        for (f in pose.frames) {
            val lw = jointAt(f, JointName.LeftWrist) ?: continue
            val rw = jointAt(f, JointName.RightWrist) ?: continue
            val ls = jointAt(f, JointName.LeftShoulder) ?: continue
            val rs = jointAt(f, JointName.RightShoulder) ?: continue

            val bothAbove = lw.y < ls.y && rw.y < rs.y
            if (!bothAbove) continue

            score += 5
            val spread = abs(lw.x - rw.x)
            val shoulderWidth = abs(ls.x - rs.x)
            if (spread <= shoulderWidth * 1.2) {
                score += 5
            } else {
                feedback.add(createFeedback("Hand Position", "Keep your hands closer together to seal the block", FeedbackPriority.Important, f.timestamp))
                break
            }
        }

        // A second pass over all frames takes 1 minus the mean wrist y. Above 0.7, which means the
        // mean y is under 0.3, adds 10 and praise.
        var maxHandHeight = 0.0
        for (f in pose.frames) {
            val lw = jointAt(f, JointName.LeftWrist) ?: continue
            val rw = jointAt(f, JointName.RightWrist) ?: continue
            maxHandHeight = max(maxHandHeight, 1.0 - (lw.y + rw.y) / 2)
        }
        if (maxHandHeight > 0.7) {
            score += 10
            feedback.add(createFeedback("Hand Position", "Great penetration over the net", FeedbackPriority.Positive))
        }

        return ComponentResult(score.coerceIn(0, 100), feedback)
    }

    private fun analyzeBlockingFootwork(pose: PoseData): ComponentResult {
        var score = 70
        val feedback = mutableListOf<FeedbackItem>()

        // Only the first five frames are examined; the first one with ankles 0.8 to 1.5 hip widths
        // apart earns a single 10-point bonus.
        for (f in pose.frames.take(5)) {
            val la = jointAt(f, JointName.LeftAnkle) ?: continue
            val ra = jointAt(f, JointName.RightAnkle) ?: continue
            val lh = jointAt(f, JointName.LeftHip) ?: continue
            val rh = jointAt(f, JointName.RightHip) ?: continue

            val feetWidth = abs(la.x - ra.x)
            val hipWidth = abs(lh.x - rh.x)
            if (feetWidth >= hipWidth * 0.8 && feetWidth <= hipWidth * 1.5) {
                score += 10
                break
            }
        }

        // The unconditional break means only the first of the five frames that has both knee
        // angles is judged. Means of 140 to 160°, or below 100°, leave the score unchanged.
        for (f in pose.frames.take(5)) {
            val l = kneeAngle(f, true) ?: continue
            val r = kneeAngle(f, false) ?: continue
            val avg = (l + r) / 2
            if (avg in 100.0..140.0) {
                score += 10
                feedback.add(createFeedback("Footwork", "Good athletic ready position with bent knees", FeedbackPriority.Positive))
            } else if (avg > 160) {
                score -= 10
                feedback.add(createFeedback("Footwork", "Bend your knees more in the ready position for quicker reaction", FeedbackPriority.Important))
            }
            break
        }

        return ComponentResult(score.coerceIn(0, 100), feedback)
    }

    /**
     * Shoulder tilt is the vertical gap between the shoulders. Frames scan in order, and the first
     * frame tilted more than 0.08 costs 10 and ends the scan.
     */
    private fun analyzeBlockingAlignment(pose: PoseData): ComponentResult {
        var score = 75
        val feedback = mutableListOf<FeedbackItem>()

        for (f in pose.frames) {
            val ls = jointAt(f, JointName.LeftShoulder) ?: continue
            val rs = jointAt(f, JointName.RightShoulder) ?: continue
            val lh = jointAt(f, JointName.LeftHip) ?: continue
            val rh = jointAt(f, JointName.RightHip) ?: continue

            val tilt = abs(ls.y - rs.y)
            if (tilt < 0.03) {
                score += 5
            } else if (tilt > 0.08) {
                feedback.add(createFeedback("Body Alignment", "Keep your shoulders level when blocking", FeedbackPriority.Important, f.timestamp))
                score -= 10
                break
            }

            // Frames with a tilt between 0.03 and 0.08 still reach this centering check, which
            // adds 5 when the shoulder midpoint lies within 0.05 of the hip midpoint horizontally.
            val shoulderMidX = (ls.x + rs.x) / 2
            val hipMidX = (lh.x + rh.x) / 2
            if (abs(shoulderMidX - hipMidX) < 0.05) score += 5
        }

        return ComponentResult(score.coerceIn(0, 100), feedback)
    }

    private fun analyzeBlockingArmExtension(pose: PoseData): ComponentResult {
        var score = 70
        val feedback = mutableListOf<FeedbackItem>()
        // Only the single largest mean elbow angle in the clip matters; with no usable frame it
        // stays 0 and takes the under-120 penalty.
        var maxElbowAngle = 0.0

        for (f in pose.frames) {
            val l = elbowAngle(f, true) ?: continue
            val r = elbowAngle(f, false) ?: continue
            val avg = (l + r) / 2
            maxElbowAngle = max(maxElbowAngle, avg)
        }

        // 160° and up adds 20 with praise, 140 to 160 adds 10 silently, 120 to 140 changes
        // nothing, and below 120 costs 10.
        if (maxElbowAngle >= 160) {
            score += 20
            feedback.add(createFeedback("Arm Extension", "Excellent arm extension for maximum reach", FeedbackPriority.Positive))
        } else if (maxElbowAngle >= 140) {
            score += 10
        } else if (maxElbowAngle < 120) {
            score -= 10
            feedback.add(createFeedback("Arm Extension", "Extend your arms more fully to maximize your blocking reach", FeedbackPriority.Important))
        }

        return ComponentResult(score.coerceIn(0, 100), feedback)
    }

    /**
     * Platform angle goes into handPosition, posture into bodyAlignment and contact point into
     * contactPoint. No passing analyzer yields injury flags, so risk is a constant Low.
     */
    private fun analyzePassing(pose: PoseData): AnalysisResult {
        val scores = TechniqueScores()
        val feedback = mutableListOf<FeedbackItem>()

        val platform = analyzePlatformAngle(pose)
        scores.handPosition = platform.score
        feedback.addAll(platform.feedback)

        val foot = analyzePassingFootwork(pose)
        scores.footwork = foot.score
        feedback.addAll(foot.feedback)

        val posture = analyzePassingPosture(pose)
        scores.bodyAlignment = posture.score
        feedback.addAll(posture.feedback)

        val follow = analyzePassingFollowThrough(pose)
        scores.followThrough = follow.score
        feedback.addAll(follow.feedback)

        scores.contactPoint = calculatePassingContactPoint(pose)

        val overallScore = overall(
            listOf(scores.handPosition, scores.footwork, scores.bodyAlignment, scores.followThrough, scores.contactPoint)
        )

        val risk = InjuryRiskAssessment(overallRisk = RiskLevel.Low)

        return AnalysisResult(
            overallScore = overallScore,
            techniqueScores = scores,
            injuryRisk = risk,
            feedback = feedback
        )
    }

    private fun analyzePlatformAngle(pose: PoseData): ComponentResult {
        var score = 70
        val feedback = mutableListOf<FeedbackItem>()

        // The first frame whose wrists are under 0.1 apart, or over 0.2 apart, decides the result
        // and ends the scan; frames in between are skipped.
        for (f in pose.frames) {
            val lw = jointAt(f, JointName.LeftWrist) ?: continue
            val rw = jointAt(f, JointName.RightWrist) ?: continue

            val wristDistance = sqrt((lw.x - rw.x) * (lw.x - rw.x) + (lw.y - rw.y) * (lw.y - rw.y))
            if (wristDistance < 0.1) {
                score += 10
                val pa = platformAngle(f)
                if (pa != null) {
                    // Example: wrist distance 0.05 and platform 45° give 70 + 10 + 10 = 90. Angles
                    // from 20 to 25° or from 50 to 60° earn only the closeness bonus, and if
                    // platformAngle returns null the frame still ends the scan.
                    if (pa in 25.0..50.0) {
                        score += 10
                        feedback.add(createFeedback("Platform", "Good platform angle for accurate passing", FeedbackPriority.Positive))
                    } else if (pa < 20) {
                        score -= 10
                        feedback.add(createFeedback("Platform", "Angle your platform up more - ball may go too low", FeedbackPriority.Important, f.timestamp))
                    } else if (pa > 60) {
                        feedback.add(createFeedback("Platform", "Platform angle too steep - ball may go behind you", FeedbackPriority.Important, f.timestamp))
                        score -= 10
                    }
                }
                break
            }
            if (wristDistance > 0.2) {
                feedback.add(createFeedback("Platform", "Lock your wrists together for a stable platform", FeedbackPriority.Critical, f.timestamp))
                score -= 15
                break
            }
        }

        return ComponentResult(score.coerceIn(0, 100), feedback)
    }

    private fun analyzePassingFootwork(pose: PoseData): ComponentResult {
        var score = 70
        val feedback = mutableListOf<FeedbackItem>()

        // The first frame that shows a stance of 1.0 to 1.5 hip widths, or under 0.7, decides and
        // stops the scan. Stances from 0.7 to 1.0 or over 1.5 are skipped.
        for (f in pose.frames) {
            val la = jointAt(f, JointName.LeftAnkle) ?: continue
            val ra = jointAt(f, JointName.RightAnkle) ?: continue
            val lh = jointAt(f, JointName.LeftHip) ?: continue
            val rh = jointAt(f, JointName.RightHip) ?: continue

            val stance = abs(la.x - ra.x)
            val hipWidth = abs(lh.x - rh.x)
            if (stance >= hipWidth * 1.0 && stance <= hipWidth * 1.5) {
                score += 10
                val l = kneeAngle(f, true)
                val r = kneeAngle(f, false)
                // A missing knee angle leaves only the stance bonus; mean knee angles from 135 to
                // 155° add nothing.
                if (l != null && r != null) {
                    val avg = (l + r) / 2
                    if (avg in 100.0..135.0) {
                        score += 10
                        feedback.add(createFeedback("Footwork", "Good low athletic stance for passing", FeedbackPriority.Positive))
                    } else if (avg > 155) {
                        score -= 10
                        feedback.add(createFeedback("Footwork", "Get lower - bend your knees more for better control", FeedbackPriority.Important, f.timestamp))
                    }
                }
                break
            }
            if (stance < hipWidth * 0.7) {
                feedback.add(createFeedback("Footwork", "Widen your stance for better balance and platform control", FeedbackPriority.Important, f.timestamp))
                score -= 10
                break
            }
        }

        return ComponentResult(score.coerceIn(0, 100), feedback)
    }

    private fun analyzePassingPosture(pose: PoseData): ComponentResult {
        var score = 75
        val feedback = mutableListOf<FeedbackItem>()

        // Every frame with both shoulders and the nose can add up to 10, so long clips saturate at
        // the clamp of 100.
        for (f in pose.frames) {
            val ls = jointAt(f, JointName.LeftShoulder) ?: continue
            val rs = jointAt(f, JointName.RightShoulder) ?: continue
            val nose = jointAt(f, JointName.Nose) ?: continue

            val shoulderMidX = (ls.x + rs.x) / 2
            // Uses the left side only; a missing hip angle skips just this check, not the frame.
            val ha = hipAngle(f, true)
            if (ha != null) {
                if (ha in 80.0..110.0) {
                    score += 5
                } else if (ha > 130) {
                    // This Suggestion is added for every frame over 130°, so the same message can
                    // repeat many times with different timestamps.
                    feedback.add(createFeedback("Posture", "Lean forward slightly - keep weight on balls of your feet", FeedbackPriority.Suggestion, f.timestamp))
                }
            }

            // The nose is counted as centered when it lies within 0.1 of the shoulder midpoint
            // horizontally.
            if (abs(nose.x - shoulderMidX) < 0.1) score += 5
        }

        return ComponentResult(score.coerceIn(0, 100), feedback)
    }

    private fun analyzePassingFollowThrough(pose: PoseData): ComponentResult {
        var score = 70
        val feedback = mutableListOf<FeedbackItem>()

        // Clips under 10 frames return 70 with no feedback.
        if (pose.frames.size < 10) return ComponentResult(score, feedback)

        // Early and late are the first and last thirds. For example, 12 frames give frames 0 to 3
        // and 8 to 11, and the left wrist is compared between frame 3 and frame 8.
        val early = pose.frames.take(pose.frames.size / 3)
        val late = pose.frames.takeLast(pose.frames.size / 3)

        val earlyWrist = early.lastOrNull()?.let { jointAt(it, JointName.LeftWrist) }
        val lateWrist = late.firstOrNull()?.let { jointAt(it, JointName.LeftWrist) }

        if (earlyWrist != null && lateWrist != null) {
            // Positive when the wrist ended higher, with y growing downward. A rise of 0 to 0.05
            // changes nothing.
            val vertical = earlyWrist.y - lateWrist.y
            if (vertical > 0.05) {
                score += 15
                feedback.add(createFeedback("Follow Through", "Good platform extension through the ball", FeedbackPriority.Positive))
            } else if (vertical < 0) {
                score -= 10
                feedback.add(createFeedback("Follow Through", "Push your platform through the ball toward your target", FeedbackPriority.Important))
            }
        }

        // Each late frame with straight arms (mean elbow 160° or more) adds 5. The first frame
        // under 140° costs 10, adds a Critical message and ends the loop.
        for (f in late) {
            val l = elbowAngle(f, true) ?: continue
            val r = elbowAngle(f, false) ?: continue
            val avg = (l + r) / 2
            if (avg >= 160) score += 5
            else if (avg < 140) {
                score -= 10
                feedback.add(createFeedback("Follow Through", "Keep your arms straight - don't swing them to pass", FeedbackPriority.Critical, f.timestamp))
                break
            }
        }

        return ComponentResult(score.coerceIn(0, 100), feedback)
    }

    /**
     * Each frame whose wrist midpoint lies within 0.15 vertically of the hip midpoint adds 15, so
     * two such frames already reach the cap of 100.
     */
    private fun calculatePassingContactPoint(pose: PoseData): Int {
        var score = 70
        for (f in pose.frames) {
            val lw = jointAt(f, JointName.LeftWrist) ?: continue
            val rw = jointAt(f, JointName.RightWrist) ?: continue
            val lh = jointAt(f, JointName.LeftHip) ?: continue
            val rh = jointAt(f, JointName.RightHip) ?: continue

            val wristMidY = (lw.y + rw.y) / 2
            val hipMidY = (lh.y + rh.y) / 2
            if (abs(wristMidY - hipMidY) < 0.15) score += 15
        }
        return min(100, score)
    }
}
