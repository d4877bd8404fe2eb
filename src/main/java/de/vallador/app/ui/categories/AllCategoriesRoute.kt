/*
 * Defines the categories route, whose optional category id comes either from in-app navigation or
 * from a matching deep link, and turns that id into the page URL.
 */
package de.vallador.app.ui.categories

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.webcontent.HomeStatePage
import de.vallador.app.utils.Constants

/** All categories, or the one a category deep link names. */
object AllCategoriesRoute : BaseRoute() {
    /**
     * The id is a query-style argument, so a plain "categories" route also matches, with the id
     * left null.
     */
    override val route = "categories?${Constants.PARAM_CATEGORY_ID}={${Constants.PARAM_CATEGORY_ID}}"
    override val arguments = listOf(navArgument(Constants.PARAM_CATEGORY_ID) { type = NavType.StringType; nullable = true })
    override val deepLinks = listOf(navDeepLink { uriPattern = Constants.DEEP_LINK_CATEGORY_URI })

    @Composable
    override fun Content(backStackEntry: NavBackStackEntry, navController: NavHostController) {
        val categoryId = backStackEntry.arguments?.getString(Constants.PARAM_CATEGORY_ID)
        // With id 12 the URL is baseUrl followed by /categories/12. Without an id the URL is
        // baseUrl followed by /categories alone.
        HomeStatePage { it.baseUrl + "/categories" + categoryId?.let { "/$it" }.orEmpty() }
    }
}
