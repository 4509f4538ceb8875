/*
 * Defines the fixed set of navigation destinations, each pairing a route string and a display
 * label with one icon for the selected state and one for the unselected state. Because the class
 * is sealed, every destination is one of the objects declared here, so a when over Screen can be
 * exhaustive.
 */
package com.norvonix.android.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * 导航目标。
 */
sealed class Screen(
    val route: String,
    val label: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector
) {
    /**
     * History switches between the filled and outlined forms of the same history icon.
     */
    data object History : Screen(
        route = "history",
        label = "历史",
        selectedIcon = Icons.Filled.History,
        unselectedIcon = Icons.Outlined.History
    )

    /**
     * Favorites shows the filled heart when selected and the heart's outline otherwise.
     */
    data object Favorites : Screen(
        route = "favorites",
        label = "收藏",
        selectedIcon = Icons.Filled.Favorite,
        unselectedIcon = Icons.Outlined.FavoriteBorder
    )

    /**
     * Settings also pairs the filled and outlined forms of one icon.
     */
    data object Settings : Screen(
        route = "settings",
        label = "设置",
        // The library builds each icon once and caches it.
        selectedIcon = Icons.Filled.Settings,
        unselectedIcon = Icons.Outlined.Settings
    )
}
