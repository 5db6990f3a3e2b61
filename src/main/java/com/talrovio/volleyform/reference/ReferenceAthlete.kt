package com.talrovio.volleyform.reference

/**
 * skill is one of the ReferenceLibrary.SKILLS keys; videos keep their listed order on the detail
 * page.
 */
data class ReferenceAthlete(
    val name: String,
    val nationality: String,
    val skill: String,
    val specialty: String,
    val description: String,
    val strengths: List<String>,
    val videos: List<ReferenceVideo>
) {
    /**
     * First letter of each of the first two words of the name: "Earvin N'Gapeth" gives "EN".
     */
    val initials: String
        get() = name.split(" ").take(2).mapNotNull { it.firstOrNull() }.joinToString("")
}
