/*
 * Renders the support route by giving SupportScreen a back callback, remembered against
 * navController, that pops the navigation back stack.
 */
package com.talrovio.volleyform

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talrovio.volleyform.profile.SupportScreen

/** Content of the support route; back pops the stack. */
internal class SupportDestination(
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // popBackStack removes the top entry, and when nothing can be popped it leaves the stack
        // unchanged and returns false.
        SupportScreen(
            onBack = remember(navController) {
                { navController.popBackStack() }
            },
        )
    }
}
