/*
 * Renders the training route by handing TrainingScreen three callbacks that open the mental,
 * reference and research routes. Each lambda is remembered with navController as its key, so it
 * stays the same across recompositions until the controller changes.
 */
package com.talrovio.volleyform

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talrovio.volleyform.training.TrainingScreen

/** Content of the training route; each callback opens its sub-route once on top of the stack. */
internal class TrainingDestination(
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        TrainingScreen(
            onMentalTraining = remember(navController) {
                {
                    navController.navigate(route = "mental") {
                        // launchSingleTop means that a call made while this route is already the
                        // top entry reuses that entry instead of stacking a duplicate, and the
                        // reference and research callbacks below behave the same way.
                        launchSingleTop = true
                    }
                }
            },
            onReferenceTraining = remember(navController) {
                {
                    navController.navigate(route = "reference") {
                        launchSingleTop = true
                    }
                }
            },
            onResearchTraining = remember(navController) {
                {
                    navController.navigate(route = "research") {
                        launchSingleTop = true
                    }
                }
            },
        )
    }
}
