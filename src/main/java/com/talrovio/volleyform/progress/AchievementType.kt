/*
 * Defines each achievement's stored key, display text, emoji, numeric goal and badge color.
 * Achievements.compute pairs every entry with a progress count and caps that count at goal.
 * Achievement.unlocked compares the two, so goal is both the unlock threshold and the denominator
 * of the progress bar.
 */
package com.talrovio.volleyform.progress

import androidx.compose.ui.graphics.Color
import com.talrovio.volleyform.ui.theme.VFColors

/**
 * The full set of player achievements: identifiers, names, descriptions, emoji,
 * goals and badge colors.
 */
enum class AchievementType(
    val key: String,
    val displayName: String,
    val description: String,
    val emoji: String,
    val goal: Int,
    val color: Color
) {
    FirstAnalysis("first_analysis", "First Steps", "Complete your first video analysis", "⭐", 1, Color(0xFFFFD23D)),
    TenAnalyses("ten_analyses", "Getting Started", "Complete 10 video analyses", "🌟", 10, Color(0xFFF5A623)),
    FiftyAnalyses("fifty_analyses", "Dedicated Player", "Complete 50 video analyses", "👑", 50, VFColors.lavender),

    /**
     * The streak goals count consecutive calendar days whose run ends today or yesterday, as
     * Achievements.streak computes them.
     */
    Streak3Days("streak_3_days", "On Fire", "Analyze for 3 days in a row", "🔥", 3, Color(0xFFF57311)),
    Streak7Days("streak_7_days", "Week Warrior", "Analyze for 7 days in a row", "💪", 7, Color(0xFFFF5A5A)),
    Streak30Days("streak_30_days", "Monthly Master", "Analyze for 30 days in a row", "📅", 30, Color(0xFFFF5A5A)),

    /**
     * A goal of 1 acts as a yes/no flag here: compute passes 1 if any analysis reached the score,
     * else 0.
     */
    PerfectScore("perfect_score", "Perfection", "Get a perfect 100 score", "🏆", 1, Color(0xFFFFD23D)),
    ScoreAbove90("score_above_90", "Elite Form", "Score above 90 on any skill", "🥇", 1, VFColors.primary),

    /**
     * These goals are in score points: the newest analysis's score minus the oldest's, floored at
     * 0.
     */
    Improvement10("improvement_10", "Improving", "Improve your score by 10 points", "📈", 10, Color(0xFF34D399)),
    Improvement25("improvement_25", "Major Growth", "Improve your score by 25 points", "🚀", 25, Color(0xFF34D399)),

    AllSkills("all_skills", "All-Rounder", "Analyze all 5 volleyball skills", "🏐", 5, VFColors.primary),
    InjuryFree("injury_free", "Safe Player", "10 analyses with low injury risk", "\uD83D\uDEE1\uFE0F", 10, Color(0xFF2DE2C4))
}
