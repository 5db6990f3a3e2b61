/*
 * Registers StreakTipWidget with the system's app-widget broadcasts, handing updates to this
 * single widget instance.
 */
package com.talrovio.volleyform.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class StreakTipWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = StreakTipWidget()
}
