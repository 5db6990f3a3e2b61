/*
 * Renders the profile route by giving ProfileScreen the AuthRepository and two navigation
 * callbacks, one for the achievements route and one for the support route. Each callback is
 * remembered with navController as its key, so recomposition keeps the same lambda until the
 * controller instance changes.
 */
package com.talrovio.volleyform

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talrovio.volleyform.auth.AuthRepository
import com.talrovio.volleyform.profile.ProfileScreen

/** Content of the profile route: links to achievements and support. */
internal class ProfileDestination(
    private val repository: AuthRepository,
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        ProfileScreen(
            authRepository = repository,
            onAchievements = remember(navController) {
                {
                    navController.navigate(route = "achievements") {
                        // When achievements is already on top of the back stack, a repeated call
                        // reuses that entry rather than pushing another, and the support callback
                        // below behaves the same way.
                        launchSingleTop = true
                    }
                }
            },
            onSupport = remember(navController) {
                {
                    navController.navigate(route = "support") {
                        launchSingleTop = true
                    }
                }
            },
        )
    }
}
