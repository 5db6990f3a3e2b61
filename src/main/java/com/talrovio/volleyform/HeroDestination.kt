/*
 * Renders the highlights route by passing the shared HighlightsViewModel to HeroScreen along with
 * two callbacks built on the NavHostController. The upload callback opens the upload route, and
 * the play callback builds a player route from the selected highlight's video URL, run through
 * encodeUrl.
 */
package com.talrovio.volleyform

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talrovio.volleyform.highlights.HeroScreen
import com.talrovio.volleyform.highlights.Highlight
import com.talrovio.volleyform.highlights.HighlightsViewModel

/** Content of the highlights route: opens the upload screen or plays a highlight. */
internal class HeroDestination(
    private val model: HighlightsViewModel,
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Each callback is wrapped in remember keyed on navController, so recompositions pass the
        // same lambda until the controller instance changes. The play callback sets no single-top
        // option, so every call pushes a new player entry.
        HeroScreen(
            viewModel = model,
            onUpload = remember(navController) {
                {
                    navController.navigate(route = "upload") {
                        // If upload is already the top entry, navigating again reuses it instead
                        // of pushing a duplicate.
                        launchSingleTop = true
                    }
                }
            },
            onPlay = remember(navController) {
                { item: Highlight ->
                    navController.navigate(route = "player/${encodeUrl(item.videoUrl)}")
                }
            },
        )
    }
}
