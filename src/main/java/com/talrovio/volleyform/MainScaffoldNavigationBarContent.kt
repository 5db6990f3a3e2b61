/*
 * Draws one bottom navigation item per entry in TABS inside the caller's RowScope and highlights
 * the item whose route equals the current route. Clicking an item calls switchTab with that tab's
 * route. Colours come from VFColors, which separates selected from unselected items.
 */
package com.talrovio.volleyform

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.talrovio.volleyform.ui.theme.VFColors

internal class MainScaffoldNavigationBarContent(
    private val currentRoute: String?,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(navigationBar: RowScope) {
        for (tab in TABS) {
            // If currentRoute matches no tab route, no item is selected.
            val selected = (currentRoute == tab.route)
            // Because remember sits inside the loop, slots are matched by position, so each tab
            // keeps its own click lambda only while TABS keeps the same order.
            val onClick = remember(navController, tab) {
                { switchTab(navController, tab.route) }
            }
            // NavigationBarItem is a RowScope extension, so it is called on the passed scope.
            navigationBar.NavigationBarItem(
                selected = selected,
                onClick = onClick,
                icon = { TabIcon(tab) },
                label = { TabLabel(tab) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = VFColors.primary,
                    selectedTextColor = VFColors.primary,
                    indicatorColor = VFColors.panel2,
                    unselectedIconColor = VFColors.textSecondary,
                    unselectedTextColor = VFColors.textSecondary,
                ),
            )
        }
    }
}
