/*
 * Holds one navigation tab's route string, display label and icon.
 */
package com.talrovio.volleyform

import androidx.compose.ui.graphics.vector.ImageVector

data class NavTab(
    val route: String,
    val label: String,
    val icon: ImageVector,
)
