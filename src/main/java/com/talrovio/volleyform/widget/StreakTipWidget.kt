/*
 * Renders a home-screen widget that reads the saved streak and picks one tip per UTC day, then
 * lays out a tappable column with a streak header, the tip's title and its body. The streak and
 * the tip are fetched once in provideGlance before provideContent, so the composable block only
 * reads values already in hand. Tapping anywhere on the column starts MainActivity.
 */
package com.talrovio.volleyform.widget

import android.content.Context
import android.content.Intent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.talrovio.volleyform.MainActivity
import com.talrovio.volleyform.mental.MENTAL_TIPS
import com.talrovio.volleyform.ui.theme.VFColors

/**
 * Glance home-screen widget: shows the daily streak + today's mental tip.
 * Tapping it opens the app.
 */
class StreakTipWidget : GlanceAppWidget() {

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val streak = StreakTracker.currentStreak(context)
        // Example: on day 20,000 since the epoch with 7 tips, the index is 20000 % 7 = 1, so every
        // refresh that day shows the same tip.
        val tip = MENTAL_TIPS[dailyIndex(MENTAL_TIPS.size)]
        val openApp = Intent(context, MainActivity::class.java).apply {
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from outside any of
            // the app's tasks.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        provideContent {
            Column(
                modifier = GlanceModifier
                    .fillMaxSize()
                    .background(VFColors.background2)
                    .padding(14.dp)
                    .clickable(actionStartActivity(openApp)),
                verticalAlignment = Alignment.Top
            ) {
                // A streak of 0 means no open was recorded or the streak has broken, so the app
                // name is shown instead.
                Text(
                    text = if (streak > 0) "🔥 $streak day streak" else "🏐 VolleyForm",
                    style = TextStyle(
                        color = ColorProvider(VFColors.primary),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                )
                Spacer(GlanceModifier.height(10.dp))
                Text(
                    text = "${tip.emoji} ${tip.title}",
                    style = TextStyle(
                        color = ColorProvider(Color.White),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                )
                Spacer(GlanceModifier.height(4.dp))
                // Long tip text is cut off after three lines.
                Text(
                    text = tip.content,
                    style = TextStyle(
                        color = ColorProvider(VFColors.textSecondary),
                        fontSize = 12.sp
                    ),
                    maxLines = 3
                )
            }
        }
    }

    /**
     * Divides epoch milliseconds by the milliseconds in a day to get the UTC day number, then
     * wraps it into the range 0 until size. A size of zero or less yields 0.
     */
    private fun dailyIndex(size: Int): Int {
        if (size <= 0) return 0
        return ((System.currentTimeMillis() / 86_400_000L) % size).toInt()
    }
}
