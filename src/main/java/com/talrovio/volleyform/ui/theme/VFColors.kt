package com.talrovio.volleyform.ui.theme

import androidx.compose.ui.graphics.Color

/** Dark theme palette. */
object VFColors {
    /**
     * The widget repeats some of these values as raw literals, so changing one here does not
     * change the widget.
     */
    val Primary = Color(0xFF5BA3FF)
    val PrimaryDeep = Color(0xFF2F7BFF)
    val Secondary = Color(0xFFFFB23D)
    val Success = Color(0xFF3DDC84)
    val Error = Color(0xFFFF5436)
    val Lavender = Color(0xFF8A7CFF)

    val BackgroundDark = Color(0xFF07090E)
    val Background2 = Color(0xFF0C0F16)
    val Panel = Color(0xFF11151D)
    val Panel2 = Color(0xFF161B24)

    val TextPrimary = Color(0xFFF2F5FA)
    val TextSecondary = Color(0xFF9AA3B2)
}
