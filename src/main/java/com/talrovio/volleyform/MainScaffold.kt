package com.talrovio.volleyform

import android.net.Uri
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.SportsVolleyball
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.talrovio.volleyform.analyze.AnalyzeViewModel
import com.talrovio.volleyform.auth.AuthRepository
import com.talrovio.volleyform.highlights.HighlightsViewModel
import com.talrovio.volleyform.highlights.PlayerScreen
import com.talrovio.volleyform.mental.MentalGameScreen
import com.talrovio.volleyform.premium.Entitlements
import com.talrovio.volleyform.premium.PaywallScreen
import com.talrovio.volleyform.premium.PremiumFeature
import com.talrovio.volleyform.progress.AchievementsScreen
import com.talrovio.volleyform.reference.ReferenceLibraryScreen
import com.talrovio.volleyform.research.ResearchScreen
import com.talrovio.volleyform.ui.theme.VFColors

/** The bottom-bar tabs, in the order MainScaffoldNavigationBarContent draws them. */
val TABS = listOf(
    NavTab("home", "Home", Icons.Filled.Home),
    NavTab("analyze", "Analyze", Icons.Filled.Videocam),
    NavTab("training", "Training", Icons.Filled.SportsVolleyball),
    NavTab("highlights", "Highlights", Icons.Filled.Star),
    NavTab("profile", "Profile", Icons.Filled.Person),
)

@Composable
fun TabIcon(tab: NavTab) = Icon(tab.icon, contentDescription = null)

@Composable
fun TabLabel(tab: NavTab) = Text(tab.label, fontSize = 11.sp, maxLines = 1)

/** Switches tabs the usual way: one copy of each tab, whose state is saved and restored. */
fun switchTab(navController: NavHostController, route: String) {
    navController.navigate(route) {
        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}

/** Escapes a value for one route path segment; the route hands the decoded value on. */
fun encodeUrl(url: String): String = Uri.encode(url)

/** The signed-in app: bottom bar and the routes the screens navigate to. */
@Composable
fun MainScaffold(authRepository: AuthRepository) {
    val navController = rememberNavController()
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    val analyzeViewModel: AnalyzeViewModel = viewModel()
    val highlightsViewModel: HighlightsViewModel = viewModel()
    Scaffold(
        containerColor = VFColors.backgroundDark,
        bottomBar = {
            NavigationBar(containerColor = VFColors.panel) {
                MainScaffoldNavigationBarContent(currentRoute, navController)(this)
            }
        },
    ) { padding ->
        NavHost(navController, startDestination = "home", modifier = Modifier.padding(padding)) {
            val home = MainScaffoldHomeContent(authRepository, navController)
            val analyze = MainScaffoldAnalyzeContent(analyzeViewModel, navController)
            val record = MainScaffoldRecordContent(analyzeViewModel, navController)
            val training = TrainingDestination(navController)
            val highlights = HeroDestination(highlightsViewModel, navController)
            val upload = UploadDestination(highlightsViewModel, navController)
            val profile = ProfileDestination(authRepository, navController)
            val support = SupportDestination(navController)
            composable("home") { home(this, it) }
            composable("analyze") { analyze(this, it) }
            composable("record") { record(this, it) }
            composable("training") { training(this, it) }
            composable("highlights") { highlights(this, it) }
            composable("upload") { upload(this, it) }
            composable("player/{url}") { PlayerScreen(it.arguments?.getString("url").orEmpty()) }
            composable("profile") { profile(this, it) }
            composable("achievements") { AchievementsScreen() }
            composable("support") { support(this, it) }
            composable("mental") { MentalGameScreen() }
            composable("reference") { Premium(PremiumFeature.ReferenceLibrary) { ReferenceLibraryScreen() } }
            composable("research") { Premium(PremiumFeature.Research) { ResearchScreen() } }
        }
    }
}

/** The feature's screen with premium access, else its paywall. */
@Composable
private fun Premium(feature: PremiumFeature, content: @Composable () -> Unit) {
    if (Entitlements.hasAccess(feature)) content() else PaywallScreen(feature)
}
