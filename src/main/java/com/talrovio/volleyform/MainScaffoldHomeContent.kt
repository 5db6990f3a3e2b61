/*
 * Renders the home screen as a navigation destination, passing it the signed-in user's display
 * name and five navigation callbacks. Three callbacks go through switchTab for the analyze,
 * training and highlights routes. The other two push the mental and reference routes directly as
 * single-top entries.
 */
package com.talrovio.volleyform

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talrovio.volleyform.auth.AuthRepository
import com.talrovio.volleyform.home.HomeScreen

internal class MainScaffoldHomeContent(
    private val authRepository: AuthRepository,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // This is read on every recomposition without remember, and it is null when there is no
        // current user or the user has no display name.
        val name = authRepository.currentUser?.displayName
        // Each callback is remembered per controller, so recompositions hand HomeScreen the same
        // lambda instances.
        val openAnalyze = remember(navController) {
            { switchTab(navController, "analyze") }
        }
        val openTraining = remember(navController) {
            { switchTab(navController, "training") }
        }
        val openHighlights = remember(navController) {
            { switchTab(navController, "highlights") }
        }
        // These are plain navigate calls rather than tab switches, and launchSingleTop avoids a
        // duplicate entry when the route is already on top.
        val openMental = remember(navController) {
            { navController.navigate(route = "mental") { launchSingleTop = true } }
        }
        val openReference = remember(navController) {
            { navController.navigate(route = "reference") { launchSingleTop = true } }
        }
        HomeScreen(
            userName = name,
            onAnalyze = openAnalyze,
            onTraining = openTraining,
            onHighlights = openHighlights,
            onMentalGame = openMental,
            onLearnFromPros = openReference,
        )
    }
}
