package com.talrovio.volleyform.progress

data class Achievement(
    val type: AchievementType,
    val progress: Int
) {
    /** Earned once progress has reached the goal. */
    val unlocked: Boolean get() = progress >= type.goal

    /**
     * Capped at 1; e.g. progress 3 with goal 10 gives 0.3. A non-positive goal yields 0.
     */
    val progressPercent: Float
        get() = if (type.goal <= 0) 0f
        else (progress.toFloat() / type.goal).coerceAtMost(1f)
}
