/*
 * One component's integer score, plus its feedback and injury flags, which default to empty.
 */
package com.talrovio.volleyform.analyze

data class ComponentResult(
    val score: Int,
    val feedback: List<FeedbackItem> = emptyList(),
    val injuryFlags: List<InjuryFlag> = emptyList(),
)
