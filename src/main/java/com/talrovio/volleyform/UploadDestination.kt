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
                    // Pops back to the highlights entry that opened upload and reuses it; with
                    // none on the stack a new one is pushed.
                    navController.navigate(route = "highlights") {
                        popUpTo("highlights")
                        launchSingleTop = true
                    }
                }
            },
        )
    }
}
