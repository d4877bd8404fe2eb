/*
 * Gives each tab screen one object that bundles its route pattern, arguments, deep links and
 * content, and registers such objects into a nav graph builder. The home route has its own
 * overload so the graph can pass in a shared view model instead of the route resolving one.
 */
package de.vallador.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDeepLink
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import de.vallador.app.ui.home.HomeRoute
import de.vallador.shared.ui.home.HomeViewModel

/** A screen of the tabs' graphs: its route pattern, arguments, deep links and content. */
abstract class BaseRoute {
    /**
     * The default route is the class's simple name, such as "OffersRoute". Routes that take
     * arguments override it with a pattern.
     */
    open val route: String get() = javaClass.simpleName
    open val arguments: List<NamedNavArgument> = emptyList()
    open val deepLinks: List<NavDeepLink> = emptyList()

    @Composable
    abstract fun Content(backStackEntry: NavBackStackEntry, navController: NavHostController)
}

/** The nav controller of the tabs, for content shown outside a route (the settings sheet). */
val tabsLocalNavHostController = staticCompositionLocalOf<NavHostController?> { null }

/**
 * The HomeRoute overload is chosen only when a view model is passed as well. A HomeRoute
 * registered through this one resolves its own view model.
 */
fun NavGraphBuilder.register(navController: NavHostController, route: BaseRoute) =
    composable(route.route, route.arguments, route.deepLinks) { route.Content(it, navController) }

fun NavGraphBuilder.register(navController: NavHostController, route: HomeRoute, viewModel: HomeViewModel) =
    composable(route.route, route.arguments, route.deepLinks) { route.Content(it, navController, viewModel) }
