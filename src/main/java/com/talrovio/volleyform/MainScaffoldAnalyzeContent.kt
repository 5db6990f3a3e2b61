/*
 * Shows the analyze screen as a navigation destination. Calling the class renders AnalyzeScreen
 * with the shared view model and a callback that opens the record route.
 */
package com.talrovio.volleyform

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talrovio.volleyform.analyze.AnalyzeScreen
import com.talrovio.volleyform.analyze.AnalyzeViewModel

internal class MainScaffoldAnalyzeContent(
    private val analyzeViewModel: AnalyzeViewModel,
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Keyed on the controller, the remembered lambda stays the same across recompositions, and
        // launchSingleTop keeps repeated taps from stacking record entries.
        val onRecord = remember(navController) {
            { navController.navigate(route = "record") { launchSingleTop = true } }
        }
        AnalyzeScreen(viewModel = analyzeViewModel, onRecord = onRecord)
    }
}
