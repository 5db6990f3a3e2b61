package com.talrovio.volleyform.widget

import android.content.Context

/**
 * Daily streak logic.
 *
 * Opening the app on N consecutive calendar days grows the streak; missing a
 * day resets it to 1. Persisted in SharedPreferences, readable by the widget.
 */
object StreakTracker {

    private const val PREFS = "vf_widget"
    private const val KEY_LAST_DAY = "last_day"
    private const val KEY_STREAK = "streak"

    /** Days since epoch (UTC). */
    private fun today(): Long = System.currentTimeMillis() / 86_400_000L

    /** Pure transition — easy to unit-test. Returns the new streak length. */
    fun nextStreak(lastDay: Long, today: Long, streak: Int): Int = when {
        // A repeat open on the same day keeps the count, and a stored 0 becomes 1 because this
        // open counts.
        lastDay == today -> if (streak == 0) 1 else streak          // same day, no change
        // Example: lastDay 19999, today 20000, streak 4 gives 5. A clock moved backwards falls
        // through to a reset.
        lastDay == today - 1 -> streak + 1                           // consecutive day
        else -> 1                                                    // missed a day → reset
    }

    /** Record an app open; returns the updated streak. */
    fun recordOpen(context: Context): Int {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val today = today()
        // The default of 0 sends the first ever open to the reset branch, so the streak becomes 1.
        val last = prefs.getLong(KEY_LAST_DAY, 0L)
        val streak = nextStreak(last, today, prefs.getInt(KEY_STREAK, 0))
        // apply() updates the in-memory prefs at once, so currentStreak sees the new value before
        // the disk write finishes.
        prefs.edit().putLong(KEY_LAST_DAY, today).putInt(KEY_STREAK, streak).apply()
        return streak
    }

    /** The stored streak while it still holds, i.e. the last open was today or yesterday; else 0. */
    fun currentStreak(context: Context): Int =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).run {
            if (getLong(KEY_LAST_DAY, 0L) >= today() - 1) getInt(KEY_STREAK, 0) else 0
        }
}
