package com.talrovio.volleyform

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talrovio.volleyform.analyze.AnalyzeViewModel
import com.talrovio.volleyform.analyze.SkillType
import com.talrovio.volleyform.capture.RecordHighlightScreen

internal class MainScaffoldRecordContent(
    private val analyzeViewModel: AnalyzeViewModel,
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Start the analysis, then replace the record screen with the analyze screen.
        val onUploadAndAnalyze = remember(analyzeViewModel, navController) {
            { uri: Uri, skill: SkillType ->
                analyzeViewModel.analyze(uri, skill)
                // Navigates only after analyze() has been called, so the analysis is already under
                // way when this screen leaves.
                navController.navigate(route = "analyze") {
                    // Inclusive pop removes the record screen, so Back from analyze does not
                    // reopen the recorder; single top reuses an analyze entry it was opened from.
                    popUpTo("record") { inclusive = true }
                    launchSingleTop = true
                }
            }
        }
        // popBackStack returns Boolean. The trailing Unit makes the remembered lambda () -> Unit.
        val onClose = remember(navController) { { navController.popBackStack(); Unit } }
        RecordHighlightScreen(onUploadAndAnalyze = onUploadAndAnalyze, onClose = onClose)
    }
}
