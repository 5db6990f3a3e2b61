package com.talrovio.volleyform.capture

import android.content.Context
import android.content.SharedPreferences

/**
 * Capture preferences, stored in the "vf_capture" shared preferences.
 */
class CaptureSettings(context: Context) {
    /**
     * Only this app can read the file. Setters use apply(), so reads see a new value at once while
     * the disk write happens later.
     */
    private val prefs = context.getSharedPreferences("vf_capture", Context.MODE_PRIVATE)

    /** Seconds of clip before the highlight button press. */
    var lookbackSec: Int
        get() = prefs.getInt("lookback", 7)
        set(v) = prefs.edit().putInt("lookback", v).apply()

    var lightning: Boolean
        get() = prefs.getBoolean("lightning", false)
        set(v) = prefs.edit().putBoolean("lightning", v).apply()

    /** Upload the saved clip to the cloud in the background. */
    var autoPost: Boolean
        get() = prefs.getBoolean("auto_post", false)
        set(v) = prefs.edit().putBoolean("auto_post", v).apply()

    /** The last player name used, remembered between sessions. */
    var lastPlayer: String
        get() = prefs.getString("last_player", "") ?: ""
        set(v) = prefs.edit().putString("last_player", v).apply()
}
