/*
 * Derives achievement progress from a list of saved analyses. compute gathers counts, score flags,
 * a day streak and a score gain, then wraps each value in an Achievement for a fixed list of
 * types. unlockedCount reruns compute and counts the unlocked results. The streak and improvement
 * helpers ignore analyses without createdAt, and day boundaries follow the device's default time
 * zone.
 */
package com.talrovio.volleyform.progress

import com.talrovio.volleyform.analyze.Analysis
import com.talrovio.volleyform.analyze.RiskLevel
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

object Achievements {

    /**
     * Compute unlocked/in-progress achievements from the user's saved analyses.
     */
    fun compute(analyses: List<Analysis>): List<Achievement> {
        val total = analyses.size
        // Encoded as 0 or 1, so one qualifying analysis fills the goal of 1.
        val perfect = if (analyses.any { it.overallScore == 100 }) 1 else 0
        val above90 = if (analyses.any { it.overallScore >= 90 }) 1 else 0
        // Counts distinct skills, so repeats of one skill add nothing toward the goal of 5.
        val skillsUsed = analyses.map { it.skill }.toSet().size
        val lowRisk = analyses.count { it.injuryRisk == RiskLevel.Low }
        val streak = streak(analyses)
        val improvement = improvement(analyses)

        // Caps progress at goal. With 12 analyses, TenAnalyses gets 10 and FiftyAnalyses gets 12.
        // unlocked still holds because progress equals goal.
        fun achievement(type: AchievementType, progress: Int) =
            Achievement(type, progress.coerceAtMost(type.goal))

        return listOf(
            achievement(AchievementType.FirstAnalysis, total),
            achievement(AchievementType.TenAnalyses, total),
            achievement(AchievementType.FiftyAnalyses, total),

            achievement(AchievementType.Streak3Days, streak),
            achievement(AchievementType.Streak7Days, streak),
            achievement(AchievementType.Streak30Days, streak),

            achievement(AchievementType.PerfectScore, perfect),
            achievement(AchievementType.ScoreAbove90, above90),

            achievement(AchievementType.Improvement10, improvement),
            achievement(AchievementType.Improvement25, improvement),

            achievement(AchievementType.AllSkills, skillsUsed),

            achievement(AchievementType.InjuryFree, lowRisk)
        )
    }

    fun unlockedCount(analyses: List<Analysis>): Int =
        compute(analyses).count { it.unlocked }

    /** Consecutive days with at least one analysis. */
    private fun streak(analyses: List<Analysis>): Int {
        if (analyses.isEmpty()) return 0
        // The set, sorted newest first, merges several analyses from one day into one entry, so
        // the loop sees each calendar day once.
        val days = analyses
            .mapNotNull { it.createdAt?.toDate()?.startOfDay() }
            .toSortedSet(compareByDescending { it })
            .toList()
        // Reached when no analysis has a createdAt.
        if (days.isEmpty()) return 0

        val today = Date().startOfDay()
        val mostRecent = days.first()
        // Streak only counts if the latest activity is today or yesterday.
        if (daysBetween(mostRecent, today) > 1) return 0

        var streak = 1
        var prev = mostRecent
        // Example: days of today, yesterday and four days ago give a streak of 2, because the gap
        // before the third day stops the walk.
        for (day in days.drop(1)) {
            if (daysBetween(day, prev) == 1L) {
                streak++
                prev = day
            } else {
                break
            }
        }
        return streak
    }

    /** Score improvement between oldest and newest analysis. */
    private fun improvement(analyses: List<Analysis>): Int {
        if (analyses.size < 2) return 0
        // Analyses without createdAt are dropped before sorting, so the non-null assertion cannot
        // fail.
        val sorted = analyses.filter { it.createdAt != null }.sortedBy { it.createdAt!!.toDate() }
        if (sorted.size < 2) return 0
        val first = sorted.first().overallScore
        val last = sorted.last().overallScore
        // Only the net change counts. Scores of 60, 95 and 70 give 10, and a decline gives 0.
        return (last - first).coerceAtLeast(0)
    }

    private fun Date.startOfDay(): Date {
        // Calendar.getInstance uses the default time zone, so the result is local midnight on the
        // device.
        val cal = Calendar.getInstance().apply { time = this@startOfDay }
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.time
    }

    private fun daysBetween(earlier: Date, later: Date): Long {
        // Example: a 23-hour gap plus the 12-hour offset is 35 hours, which truncates to 1 day.
        // Equal dates give 0.
        val diff = later.time - earlier.time
        // Rounded to whole days, so local midnights 23 or 25 hours apart across a daylight-saving
        // change count as 1 day.
        return TimeUnit.MILLISECONDS.toDays(diff + TimeUnit.HOURS.toMillis(12))
    }
}
