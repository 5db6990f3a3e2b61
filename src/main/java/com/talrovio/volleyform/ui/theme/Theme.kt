package com.talrovio.volleyform.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The only color scheme. VolleyFormTheme applies it whatever the system dark-mode setting is, so
 * there is no light variant to keep in sync.
 */
private val VolleyFormColorScheme = darkColorScheme(
    primary = VFColors.Primary,
    secondary = VFColors.Secondary,
    background = VFColors.BackgroundDark,
    surface = VFColors.Panel,
    surfaceVariant = VFColors.Panel2,
    error = VFColors.Error,
    onPrimary = Color.White,
    onSecondary = Color.Black,
    onBackground = VFColors.TextPrimary,
    onSurface = VFColors.TextPrimary,
    onSurfaceVariant = VFColors.TextSecondary
)

@Composable
fun VolleyFormTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = VolleyFormColorScheme,
        content = content
    )
}
