/*
 * Checks the home-screen widget that shows the opening streak and today's tip, and the streak
 * arithmetic behind it. The UI test seeds the streak preferences and launches MainActivity once so
 * today's open is counted. It then binds a widget id to StreakTipWidgetReceiver, broadcasts an
 * update and polls until the widget's views carry text. The second test calls StreakTracker
 * directly, with days as epoch-day numbers.
 */
package com.talrovio.volleyform.widget

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.descendants
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.Configuration
import androidx.work.WorkManager
import com.talrovio.volleyform.MainActivity
import com.talrovio.volleyform.mental.MENTAL_TIPS
import com.talrovio.volleyform.resetFirebase
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StreakTipWidgetTest {

    @After
    fun tearDown() = resetFirebase()

    @Test
    fun widgetShowsTheStreakAndTodaysTipAndOpensTheApp() {
        // last_day is a UTC epoch day (millis / 86,400,000). commit() writes before the activity
        // reads it.
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Opened yesterday on a 4-day streak; today's start makes it 5.
        app.getSharedPreferences("vf_widget", 0).edit()
            .putLong("last_day", System.currentTimeMillis() / 86_400_000L - 1).putInt("streak", 4).commit()
        // A single launch records today's open and moves the streak on.
        ActivityScenario.launch(MainActivity::class.java).close()

        // WorkManager is set up by hand before the update broadcast.
        WorkManager.initialize(app, Configuration.Builder().build())
        val receiver = ComponentName(app, StreakTipWidgetReceiver::class.java)
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // Binds widget id 7 to the receiver, with provider info read from its manifest meta-data.
        widgets.addBoundWidget(7, AppWidgetProviderInfo().apply {
            provider = receiver
            providerInfo = app.packageManager.getReceiverInfo(receiver, PackageManager.GET_META_DATA)
        })
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(receiver)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(7)))

        // The widget's TextView texts in view-tree order, or empty before any view exists.
        fun texts() = (widgets.getViewFor(7) as? ViewGroup)?.descendants.orEmpty()
            .filterIsInstance<TextView>().map { it.text.toString() }.toList()
        // Polls for up to 100 rounds. Each round idles the main looper 100 ms and also sleeps 50
        // ms of real time, stopping once any text appears.
        for (tick in 1..100) {
            if (texts().isNotEmpty()) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        assertEquals("🔥 5 day streak", texts().first())
        // The rest must be exactly one tip's "emoji title" line followed by its content.
        assertTrue(MENTAL_TIPS.any { listOf("${it.emoji} ${it.title}", it.content) == texts().drop(1) })

        (widgets.getViewFor(7) as ViewGroup).getChildAt(0).performClick()
        // Tapping the widget's root view starts MainActivity.
        assertEquals(ComponentName(app, MainActivity::class.java), shadowOf(app).nextStartedActivity.component)
    }

    @Test
    fun nextStreakGrowsOnConsecutiveDaysAndResetsOtherwise() {
        assertEquals(listOf(1, 4, 5, 1, 1), with(StreakTracker) {
            // When the first day equals the second the streak is kept, except 0 becomes 1. One day
            // less adds one (4 to 5). Two days less, or a later first day, resets to 1.
            listOf(nextStreak(9, 9, 0), nextStreak(9, 9, 4), nextStreak(8, 9, 4), nextStreak(7, 9, 4), nextStreak(10, 9, 4))
        })
        // The widget reads a streak whose last open is two days back as broken.
        val app = ApplicationProvider.getApplicationContext<Application>()
        app.getSharedPreferences("vf_widget", 0).edit()
            .putLong("last_day", System.currentTimeMillis() / 86_400_000L - 2).putInt("streak", 4).commit()
        assertEquals(0, StreakTracker.currentStreak(app))
    }
}
