package com.talrovio.volleyform

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talrovio.volleyform.highlights.HighlightsViewModel
import com.talrovio.volleyform.highlights.UploadScreen

/** Content of the upload route; back returns to the highlights route. */
internal class UploadDestination(
    private val model: HighlightsViewModel,
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        UploadScreen(
            viewModel = model,
            onUploaded = remember(navController) {
                {
                    // Back is a navigate, not a pop: a new highlights entry goes above this one,
                    // since launchSingleTop only reuses an entry already at the top.
                    navController.navigate(route = "highlights") {
                        launchSingleTop = true
                    }
                }
            },
        )
    }
}
