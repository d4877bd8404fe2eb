/*
 * Declares the offers, bookmarks and search tab routes. Bookmarks and search carry a boolean
 * update argument, which a repeated tab tap sets to true. Because the back stack swaps the entry's
 * arguments in place, latestArguments watches the controller's back stack for the newest bundle,
 * and the content is keyed on that bundle so the page is rebuilt and loaded again. Search also
 * takes an optional query, from a deep link, that is appended to its URL.
 */
package de.vallador.app.ui.home

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.webcontent.HomeStatePage
import de.vallador.app.utils.Constants

private const val PARAM_UPDATE = "shouldUpdateInitialQuery"

/**
 * The type is inferred as boolean from the false default. A route that omits the parameter gets
 * false.
 */
private val updateArgument = navArgument(PARAM_UPDATE) { defaultValue = false }

/**
 * The entry's arguments as the back stack has them now: a tab tapped again replaces them in place
 * (single top) without composing the entry anew.
 */
@Composable
private fun NavHostController.latestArguments(entry: NavBackStackEntry) =
    currentBackStack.collectAsState().value.lastOrNull { it.id == entry.id }?.arguments ?: entry.arguments

object OffersRoute : BaseRoute() {
    /**
     * Reached only through deep links built from OffersRouteDeepLinks. It takes no arguments, so
     * the inherited class-name route applies.
     */
    override val deepLinks = listOf(navDeepLink(OffersRouteDeepLinks))

    @Composable
    override fun Content(backStackEntry: NavBackStackEntry, navController: NavHostController) =
        HomeStatePage { it.offerPath }
}

/** Tapped again, the tab navigates with shouldUpdateInitialQuery = true: new arguments, so the page loads anew. */
object BookmarksRoute : BaseRoute() {
    override val route = "bookmarks?$PARAM_UPDATE={$PARAM_UPDATE}"
    override val arguments = listOf(updateArgument)
    override val deepLinks = listOf(navDeepLink { uriPattern = Constants.DEEP_LINK_OPEN_BOOKMARKS_URI })

    /**
     * true gives "bookmarks?shouldUpdateInitialQuery=true", which replaces the first visit's
     * default false.
     */
    fun getRouteWithArgument(shouldUpdateInitialQuery: Boolean) = "bookmarks?$PARAM_UPDATE=$shouldUpdateInitialQuery"

    @Composable
    override fun Content(backStackEntry: NavBackStackEntry, navController: NavHostController) =
        key(navController.latestArguments(backStackEntry)) { HomeStatePage { it.myOffers } }
}

/** The search page, with the query of a search deep link until the tab is tapped again. */
object SearchRoute : BaseRoute() {
    override val route = "search?${Constants.PARAM_QUERY}={${Constants.PARAM_QUERY}}&$PARAM_UPDATE={$PARAM_UPDATE}"
    override val arguments = listOf(
        navArgument(Constants.PARAM_QUERY) { type = NavType.StringType; nullable = true },
        updateArgument,
    )
    override val deepLinks = listOf(navDeepLink { uriPattern = Constants.DEEP_LINK_SEARCH_URI })

    /**
     * The route names no query, so the new arguments drop any deep-linked query and a re-tap shows
     * the bare search page.
     */
    fun getRouteWithArgument(shouldUpdateInitialQuery: Boolean) = "search?$PARAM_UPDATE=$shouldUpdateInitialQuery"

    @Composable
    override fun Content(backStackEntry: NavBackStackEntry, navController: NavHostController) {
        val arguments = navController.latestArguments(backStackEntry)
        // A re-tap's arguments (shouldUpdateInitialQuery = true) carry no query.
        val query = arguments?.getString(Constants.PARAM_QUERY)
        // The query "red shoes" is encoded to red%20shoes, giving searchResult plus
        // "?query=red%20shoes". A null query adds nothing.
        key(arguments) { HomeStatePage { it.searchResult + query?.let { "?query=${Uri.encode(it)}" }.orEmpty() } }
    }
}
