/*
 * Maps the shared palette onto a Material 3 dark color scheme and wraps composable content in it,
 * so Material components beneath pick up these colors.
 */
package com.talrovio.volleyform.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Built with darkColorScheme, so any role not set here keeps that function's dark defaults.
 */
private val VolleyFormColorScheme = darkColorScheme(
    primary = VFColors.primary,
    secondary = VFColors.secondary,
    background = VFColors.backgroundDark,
    surface = VFColors.panel,
    surfaceVariant = VFColors.panel2,
    error = VFColors.error,
    onPrimary = Color.White,
    onSecondary = Color.Black,
    onBackground = VFColors.textPrimary,
    onSurface = VFColors.textPrimary,
    onSurfaceVariant = VFColors.textSecondary
)

/**
 * Always applies the dark scheme and never reads the system setting.
 */
@Composable
fun VolleyFormTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = VolleyFormColorScheme,
        content = content
    )
}
