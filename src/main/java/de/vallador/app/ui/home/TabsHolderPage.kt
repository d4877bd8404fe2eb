/*
 * Builds the tabbed home screen: a Scaffold whose bottom bar holds five tab items and whose
 * content is a NavHost with one nested graph per tab. One nav controller drives both the bar and
 * the NavHost, and it is also provided to descendants through tabsLocalNavHostController. A tap on
 * an item navigates first and then calls onTabSelected, which sends events to the HomeViewModel.
 * Separately, the view model's selected item can bring up a language dialog when the context check
 * on its languages fails.
 */
package de.vallador.app.ui.home

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.navigation

import de.vallador.app.R
import de.vallador.app.ui.categories.AllCategoriesRoute
import de.vallador.app.ui.navigation.register
import de.vallador.app.ui.navigation.tabsLocalNavHostController
import de.vallador.app.ui.settings.LanguageSelectionDialog
import de.vallador.app.ui.settings.SettingsRoute
import de.vallador.app.ui.settings.developer.DeveloperOptionsRoute
import de.vallador.app.ui.settings.featurestoggles.FeatureTogglesRoute
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import de.vallador.app.ui.utils.isCurrentLanguageIsSupportedByPlatform
import de.vallador.app.ui.utils.scaledSp
import de.vallador.app.ui.webcontent.WebContentRoute
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.home.HomeViewModel

/**
 * Route of the home tab's nested graph. It is also the NavHost start destination, and
 * onTabSelected compares against it to detect a home reselection.
 */
const val HOME_ROUTE = "home_route"

/**
 * Route of the offers tab's nested graph; unlike the remaining tab routes it is not private.
 */
const val OFFERS_ROUTE = "offers_route"

private const val CATEGORIES_ROUTE = "categories_route"

/**
 * Matched in AppBottomNavigationItem's onClick, where a reselected bookmarks tab gets a route with
 * an argument instead.
 */
private const val BOOKMARKS_ROUTE = "bookmarks_route"

/**
 * Also matched in onClick; a reselected search tab is rewritten the same way as bookmarks.
 */
private const val SEARCH_ROUTE = "search_route"

@Composable
internal fun TabsHolderPage(viewModel: HomeViewModel) {
    // Remembered so the same controller survives recomposition; the bottom items, the NavHost and
    // the composition local must all share this one instance for selection and navigation to
    // agree.
    val navController = rememberNavController()
    // Recomposes this page whenever viewState emits, which re-evaluates the language dialog
    // condition below.
    val state by viewModel.viewState.collectAsState()
    // Receives the route actually navigated to and whether the tab was already selected before the
    // tap. Every tap sends VerifyCookie; the home route is never rewritten with arguments, so the
    // HOME_ROUTE comparison still matches on reselection.
    val onTabSelected: (String, Boolean) -> Unit = { route, isCurrentRoute ->
        viewModel.setEvent(HomeContract.Event.VerifyCookie)
        if (isCurrentRoute && route == HOME_ROUTE) {
            // Sent only when the already selected home tab is tapped again, for example after
            // navigating to Settings inside the home graph.
            viewModel.setEvent(HomeContract.Event.OnItemReselected)
        }
    }

    // Status and navigation bar padding is applied to the whole Scaffold, so the bottom bar sits
    // above the system navigation bar.
    Scaffold(
        modifier = Modifier
            .statusBarsPadding()
            .navigationBarsPadding(),
        bottomBar = {
            BottomNavigation(backgroundColor = AppTheme.colors.background_10) {
                // Items appear in the bar in the order they are declared here; the testTag in each
                // semantics block gives UI tests a stable handle.
                AppBottomNavigationItem(
                    modifier = Modifier.semantics{
                        testTag = CBAccessibilityIdentifiers.General.MenuItems.HOME_BUTTON.fullIdentifier
                    },
                    controller = navController,
                    route = HOME_ROUTE,
                    title = stringResource(id = R.string.navigation_item_home),
                    icon = { NavBarIcon(R.drawable.ic_home_selected, R.drawable.ic_home, it) },
                    onItemSelected = onTabSelected,
                )
                AppBottomNavigationItem(
                    modifier = Modifier.semantics{
                        testTag = CBAccessibilityIdentifiers.General.MenuItems.NEARBY_BUTTON.fullIdentifier
                    },
                    controller = navController,
                    route = OFFERS_ROUTE,
                    title = stringResource(id = R.string.navigation_item_location),
                    icon = { NavBarIcon(R.drawable.ic_location_selected, R.drawable.ic_location, it) },
                    onItemSelected = onTabSelected,
                )
                AppBottomNavigationItem(
                    modifier = Modifier.semantics{
                        testTag = CBAccessibilityIdentifiers.General.MenuItems.CATEGORIES_BUTTON.fullIdentifier
                    },
                    controller = navController,
                    route = CATEGORIES_ROUTE,
                    title = stringResource(id = R.string.navigation_item_categories),
                    icon = { NavBarIcon(R.drawable.ic_categories_selected, R.drawable.ic_categories, it) },
                    onItemSelected = onTabSelected,
                )
                AppBottomNavigationItem(
                    modifier = Modifier.semantics{
                        testTag = CBAccessibilityIdentifiers.General.MenuItems.BOOKMARKS_BUTTON.fullIdentifier
                    },
                    controller = navController,
                    route = BOOKMARKS_ROUTE,
                    title = stringResource(id = R.string.navigation_item_favorites),
                    icon = { NavBarIcon(R.drawable.ic_favorites_selected, R.drawable.ic_favorites, it) },
                    onItemSelected = onTabSelected,
                )
                AppBottomNavigationItem(
                    modifier = Modifier.semantics{
                        testTag = CBAccessibilityIdentifiers.General.MenuItems.SEARCH_BUTTON.fullIdentifier
                    },
                    controller = navController,
                    route = SEARCH_ROUTE,
                    title = stringResource(id = R.string.navigation_item_search),
                    icon = { NavBarIcon(R.drawable.ic_search_selected, R.drawable.ic_search, it) },
                    onItemSelected = onTabSelected,
                )
            }
        },
        content = { paddings ->
            CompositionLocalProvider(tabsLocalNavHostController provides navController) {
                // The Scaffold paddings keep tab content from being drawn under the bottom bar.
                NavHost(
                    modifier = Modifier.padding(paddings),
                    navController = navController,
                    startDestination = HOME_ROUTE,
                ) {
                    // Each tab is a nested graph whose route equals its bottom item's route, which
                    // the hierarchy check in AppBottomNavigationItem depends on. WebContent,
                    // FeatureToggles and DeveloperOptions are registered in every tab graph so
                    // they open inside the current tab's stack; Settings exists only here, and
                    // only HomeRoute receives the view model.
                    navigation(startDestination = HomeRoute.route, route = HOME_ROUTE) {
                        register(navController, HomeRoute, viewModel)
                        register(navController, SettingsRoute)
                        register(navController, WebContentRoute)
                        register(navController, FeatureTogglesRoute)
                        register(navController, DeveloperOptionsRoute)
                    }
                    navigation(startDestination = OffersRoute.route, route = OFFERS_ROUTE) {
                        register(navController, OffersRoute)
                        register(navController, WebContentRoute)
                        register(navController, FeatureTogglesRoute)
                        register(navController, DeveloperOptionsRoute)
                    }
                    navigation(startDestination = AllCategoriesRoute.route, route = CATEGORIES_ROUTE) {
                        register(navController, AllCategoriesRoute)
                        register(navController, WebContentRoute)
                        register(navController, FeatureTogglesRoute)
                        register(navController, DeveloperOptionsRoute)
                    }
                    navigation(startDestination = BookmarksRoute.route, route = BOOKMARKS_ROUTE) {
                        register(navController, BookmarksRoute)
                        register(navController, WebContentRoute)
                        register(navController, FeatureTogglesRoute)
                        register(navController, DeveloperOptionsRoute)
                    }
                    navigation(startDestination = SearchRoute.route, route = SEARCH_ROUTE) {
                        register(navController, SearchRoute)
                        register(navController, WebContentRoute)
                        register(navController, FeatureTogglesRoute)
                        register(navController, DeveloperOptionsRoute)
                    }
                }
            }
            state.selectedItem?.languages?.let { supportedLanguages ->
                if (
                    supportedLanguages.isNotEmpty() && !LocalContext.current.isCurrentLanguageIsSupportedByPlatform(supportedLanguages)
                ) {
                    // Composed after the NavHost whenever the condition above holds: the selected
                    // item's language list is non-empty and the context check returns false. The
                    // list is passed as the available languages, and currentLanguageCode is null.
                    LanguageSelectionDialog(
                        titleText = stringResource(id = R.string.language_not_available_title),
                        textText = stringResource(id = R.string.language_not_available_text),
                        titleDivider = stringResource(id = R.string.language_not_available_continue),
                        currentLanguageCode = null,
                        availableLanguages = supportedLanguages,
                        onDismiss = {},
                        onCancelClick = {},
                        onOkClick = {},
                    )
                }
            }
        },
    )
}

/**
 * Picks the active or inactive drawable from the selection flag. Size and tint are the same in
 * both states, so only the drawables differ. There is no content description; the item's label
 * Text shows the title.
 */
@Composable
private fun NavBarIcon(
    @DrawableRes activeIconResId: Int,
    @DrawableRes inactiveIconResId: Int,
    isSelected: Boolean,
) {
    Icon(
        painter = painterResource(
            id = if (isSelected) {
                activeIconResId
            } else {
                inactiveIconResId
            },
        ),
        contentDescription = null,
        modifier = Modifier.size(24.dp),
        tint = AppTheme.colors.background_1,
    )
}

/**
 * Declared on RowScope because BottomNavigationItem must be placed inside a Row such as
 * BottomNavigation. Selection is derived from the back stack rather than stored, so it stays
 * correct after back presses.
 */
@Composable
private fun RowScope.AppBottomNavigationItem(
    modifier: Modifier = Modifier,
    controller: NavHostController,
    route: String,
    title: String,
    icon: @Composable (Boolean) -> Unit,
    onItemSelected: (String, Boolean) -> Unit,
) {
    // Observing the back stack as state makes every item recompose on each navigation and
    // recompute isSelected.
    val backStackEntry by controller.currentBackStackEntryAsState()
    val currentDestination = backStackEntry?.destination
    // True if any graph enclosing the current destination has this tab's route. For example,
    // WebContent opened from bookmarks has the hierarchy WebContent, BOOKMARKS_ROUTE, root, so the
    // bookmarks tab stays highlighted. The == true turns a null entry, before any destination
    // exists, into false.
    val isSelected = currentDestination?.hierarchy?.any { it.route == route } == true
    BottomNavigationItem(
        modifier = modifier.fillMaxWidth(),
        selected = isSelected,
        onClick = {
            val parentDestinationRoute = currentDestination?.parent?.route
            var finalRoute = route
            if (parentDestinationRoute == route) {
                // The parent route equals the tab route only when the current destination is a
                // direct child of this tab's graph, meaning the user tapped the tab they are in.
                // Search and bookmarks then navigate to their own route with
                // shouldUpdateInitialQuery set to true; all other cases use the graph route.
                when (route) {
                    SEARCH_ROUTE -> finalRoute = SearchRoute.getRouteWithArgument(shouldUpdateInitialQuery = true)
                    BOOKMARKS_ROUTE -> finalRoute = BookmarksRoute.getRouteWithArgument(shouldUpdateInitialQuery = true)
                }
            }
            controller.navigate(finalRoute) {
                // findStartDestination follows nested start destinations down to a leaf, here
                // HomeRoute's destination. Popping up to it with saveState keeps the popped tab's
                // stack so it can be restored later.
                popUpTo(controller.graph.findStartDestination().id) {
                    saveState = true
                    // When the tapped tab was already selected, the start destination itself is
                    // popped as well.
                    inclusive = isSelected
                }
                // launchSingleTop prevents a second copy of the target on top of the stack;
                // restoreState brings back a stack saved when the user earlier switched away from
                // that tab.
                launchSingleTop = true
                restoreState = true
            }
            onItemSelected(finalRoute, isSelected)
        },
        icon = { icon(isSelected) },
        label = {
            Text(
                text = title,
                modifier = Modifier.fillMaxWidth(),
                color = AppTheme.colors.background_1,
                fontSize = 10.scaledSp(),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        },
    )
}
