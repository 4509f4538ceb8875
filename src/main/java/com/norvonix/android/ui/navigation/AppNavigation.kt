package com.norvonix.android.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.norvonix.android.ui.screens.DetailScreen
import com.norvonix.android.ui.screens.FavoritesScreen
import com.norvonix.android.ui.screens.HistoryScreen
import com.norvonix.android.ui.screens.SettingsScreen
import com.norvonix.android.ui.screens.StorageManagementScreen
import com.norvonix.android.ui.viewmodel.ClipboardViewModel
import com.norvonix.android.ui.viewmodel.FavoritesViewModel

private val tabs = listOf(Screen.History, Screen.Favorites, Screen.Settings)

/**
 * 主界面：底部导航（历史、收藏、设置）与页面导航。详情页和存储管理页压在标签页之上，
 * 底部导航只在标签页显示。
 */
@Composable
fun MainScaffold(
    serviceRunning: Boolean,
    hasMediaPermission: Boolean,
    isPaired: Boolean,
    onGoToPairing: () -> Unit,
    onRequestMediaPermission: () -> Unit,
    onOpenAppSettings: () -> Unit,
    onToggleService: (Boolean) -> Unit,
    onUnpair: () -> Unit = {},
    onToggleCloudPull: (Boolean) -> Unit = {},
) {
    val navController = rememberNavController()
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    // The lists live as long as the activity, so a delete in the detail page reaches them.
    val historyViewModel: ClipboardViewModel = viewModel()
    val favoritesViewModel: FavoritesViewModel = viewModel()

    Scaffold(
        bottomBar = {
            if (tabs.any { it.route == currentRoute }) {
                NavigationBar {
                    tabs.forEach { screen ->
                        val selected = currentRoute == screen.route
                        NavigationBarItem(
                            selected = selected,
                            onClick = {
                                navController.navigate(screen.route) {
                                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            icon = {
                                Icon(if (selected) screen.selectedIcon else screen.unselectedIcon, contentDescription = screen.label)
                            },
                            label = { Text(screen.label) },
                        )
                    }
                }
            }
        },
    ) { padding ->
        NavHost(navController, startDestination = Screen.History.route, modifier = Modifier.padding(padding)) {
            composable(Screen.History.route) {
                HistoryScreen(onItemClick = { navigateToDetail(navController, it) }, viewModel = historyViewModel)
            }
            composable(Screen.Favorites.route) {
                // Loaded each time the tab is shown, so a favorite set on another screen is listed.
                LaunchedEffect(Unit) { favoritesViewModel.loadFavorites() }
                FavoritesScreen(onItemClick = { navigateToDetail(navController, it) }, viewModel = favoritesViewModel)
            }
            composable(Screen.Settings.route) {
                SettingsScreen(
                    serviceRunning, hasMediaPermission, isPaired, onGoToPairing, onRequestMediaPermission,
                    onOpenAppSettings, onToggleService, onUnpair, onToggleCloudPull,
                    onOpenStorageManagement = { navController.navigate(StorageManagementRoute.ROUTE) },
                )
            }
            composable(
                DetailRoute.ROUTE,
                enterTransition = { pushEnterTransition() },
                exitTransition = { pushExitTransition() },
                popEnterTransition = { popEnterTransition() },
                popExitTransition = { popExitTransition() },
            ) { entry ->
                DetailScreen(
                    itemId = entry.arguments?.getString("itemId").orEmpty(),
                    onBack = { navController.popBackStack() },
                    onDeleted = { notifyItemDeleted(navController, it) },
                )
            }
            composable(
                StorageManagementRoute.ROUTE,
                enterTransition = { pushEnterTransition() },
                exitTransition = { pushExitTransition() },
                popEnterTransition = { popEnterTransition() },
                popExitTransition = { popExitTransition() },
            ) {
                StorageManagementScreen(onBack = { navController.popBackStack() })
            }
        }
    }
}

internal fun navigateToDetail(navController: NavHostController, itemId: String) {
    navController.navigate(DetailRoute.create(itemId))
}

internal fun navigateToStorageManagement(navController: NavHostController) {
    navController.navigate(StorageManagementRoute.ROUTE)
}

/** Tells the history and favorites lists (kept by the activity) that an item was deleted. */
internal fun notifyItemDeleted(navController: NavHostController, itemId: String) {
    val provider = ViewModelProvider(navController.context as ViewModelStoreOwner)
    provider[ClipboardViewModel::class.java].removeItemFromList(itemId)
    provider[FavoritesViewModel::class.java].removeItemFromList(itemId)
}

private const val TRANSITION_MS = 300

// A pushed page slides in from the right over the tab; going back slides it out to the right.
internal fun AnimatedContentTransitionScope<NavBackStackEntry>.pushEnterTransition(): EnterTransition =
    slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Left, tween(TRANSITION_MS))

internal fun AnimatedContentTransitionScope<NavBackStackEntry>.pushExitTransition(): ExitTransition =
    slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Left, tween(TRANSITION_MS))

internal fun AnimatedContentTransitionScope<NavBackStackEntry>.popEnterTransition(): EnterTransition =
    slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Right, tween(TRANSITION_MS))

internal fun AnimatedContentTransitionScope<NavBackStackEntry>.popExitTransition(): ExitTransition =
    slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Right, tween(TRANSITION_MS))
