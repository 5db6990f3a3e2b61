/*
 * Holds ten optional technique scores and turns them into a labeled list for one skill. Each skill
 * picks five of the fields in a fixed order, and some fields appear under different labels
 * depending on the skill.
 */
package com.talrovio.volleyform.analyze

/**
 * Every field is mutable and nullable, with null meaning the aspect was not scored; no range is
 * enforced on the values.
 */
data class TechniqueScores(
    var handPosition: Int? = null,
    var footwork: Int? = null,
    var contactPoint: Int? = null,
    var followThrough: Int? = null,
    var bodyAlignment: Int? = null,
    var approachTiming: Int? = null,
    var armSwing: Int? = null,
    var contactHeight: Int? = null,
    var hipRotation: Int? = null,
    var landingMechanics: Int? = null,
) {
    // Labels the scores that apply to the skill; unset scores are left out.
    fun scoresForSkill(skill: SkillType): List<Pair<String, Int>> = when (skill) {
        // Pairs keep the listed order with gaps closed up: handPosition=8, footwork=null,
        // contactPoint=6 gives [("Hand Position",8), ("Contact Point",6)].
        SkillType.Setting -> listOfNotNull(
            handPosition?.let { "Hand Position" to it },
            footwork?.let { "Footwork" to it },
            contactPoint?.let { "Contact Point" to it },
            followThrough?.let { "Follow Through" to it },
            bodyAlignment?.let { "Body Alignment" to it },
        )
        // Hitting and Serving read the same five fields under the same labels, so their results
        // have an identical shape.
        SkillType.Hitting, SkillType.Serving -> listOfNotNull(
            approachTiming?.let { "Approach Timing" to it },
            armSwing?.let { "Arm Swing" to it },
            contactHeight?.let { "Contact Height" to it },
            hipRotation?.let { "Hip Rotation" to it },
            landingMechanics?.let { "Landing Mechanics" to it },
        )
        // Blocking reports the arm swing score as arm extension.
        SkillType.Blocking -> listOfNotNull(
            handPosition?.let { "Hand Position" to it },
            footwork?.let { "Footwork" to it },
            bodyAlignment?.let { "Body Alignment" to it },
            armSwing?.let { "Arm Extension" to it },
            landingMechanics?.let { "Landing Mechanics" to it },
        )
        // Passing reports the hand position score as platform position.
        SkillType.Passing -> listOfNotNull(
            handPosition?.let { "Platform Position" to it },
            footwork?.let { "Footwork" to it },
            bodyAlignment?.let { "Body Alignment" to it },
            followThrough?.let { "Follow Through" to it },
            contactPoint?.let { "Contact Point" to it },
        )
    }
}
