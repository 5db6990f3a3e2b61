/*
 * Holds the app's fixed palette as ARGB colors, all fully opaque, shared by the Compose theme and
 * the Glance widget.
 */
package com.talrovio.volleyform.ui.theme

import androidx.compose.ui.graphics.Color

/** Dark theme palette. */
object VFColors {
    val primary = Color(0xFF5BA3FF)
    val primaryDeep = Color(0xFF2F7BFF)
    val secondary = Color(0xFFFFB23D)
    val success = Color(0xFF3DDC84)
    val error = Color(0xFFFF5436)
    val lavender = Color(0xFF8A7CFF)

    /**
     * Background and panel shades grow lighter in this order, giving layered surfaces.
     */
    val backgroundDark = Color(0xFF07090E)
    val background2 = Color(0xFF0C0F16)
    val panel = Color(0xFF11151D)
    val panel2 = Color(0xFF161B24)

    val textPrimary = Color(0xFFF2F5FA)
    val textSecondary = Color(0xFF9AA3B2)
    val textTertiary = Color(0xFF6B7485)
}
