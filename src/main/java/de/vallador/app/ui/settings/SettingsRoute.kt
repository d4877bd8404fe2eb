/*
 * Shows the settings screen as a navigation route, which can also be opened by a deep link.
 * Content gets a HomeViewModel and a SettingsViewModel from Koin and collects the settings view
 * state. It then hands SettingsScreen a set of callbacks. Four of them open WebContentRoute with a
 * localized title and a URL from the state. Two open the feature toggles and developer options
 * routes, and the last sends a logout event.
 */
package de.vallador.app.ui.settings

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDeepLink
import androidx.navigation.NavHostController
import androidx.navigation.navDeepLink
import de.vallador.app.R
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.settings.developer.DeveloperOptionsRoute
import de.vallador.app.ui.settings.featurestoggles.FeatureTogglesRoute
import de.vallador.app.ui.utils.appendLanguageCode
import de.vallador.app.ui.utils.getKoinInstance
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.app.utils.Constants
import de.vallador.app.ui.webcontent.WebContentRoute
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.home.HomeViewModel
import de.vallador.shared.ui.settings.SettingsViewModel

object SettingsRoute : BaseRoute() {
    /**
     * The getter builds a new list on each access; the single link matches only ACTION_VIEW
     * intents on the settings account URI.
     */
    override val deepLinks: List<NavDeepLink>
        get() = listOf(
            navDeepLink {
                uriPattern = Constants.DEEP_LINK_SETTINGS_ACCOUNT_URI
                action = Intent.ACTION_VIEW
            },
        )

    @Composable
    override fun Content(backStackEntry: NavBackStackEntry, navController: NavHostController) {
        // HomeViewModel is used here only to send the Logout event; all settings data comes from
        // SettingsViewModel.
        val homeViewModel = rememberViewModel { getKoinInstance<HomeViewModel>() }
        val settingsViewModel = rememberViewModel { getKoinInstance<SettingsViewModel>() }
        val context = LocalContext.current
        // Each new viewState value recomposes this function, so the callbacks below see the latest
        // URLs from the state.
        val state by settingsViewModel.viewState.collectAsState()

        // The arguments are positional, so their order must match SettingsScreen's parameters:
        // personal info, terms, privacy, legal notice, feature toggles, developer options, logout.
        SettingsScreen(
            state,
            {
                // If myDataUrl is null, WebContentRoute gets an empty string, paired with the
                // label; otherwise the URL passes through appendLanguageCode with the context
                // first.
                navController.navigate(
                    WebContentRoute.routeWithArguments(
                        context.getString(R.string.settings_personal_info_label),
                        state.myDataUrl?.appendLanguageCode(context) ?: "",
                    ),
                )
            },
            {
                navController.navigate(
                    WebContentRoute.routeWithArguments(
                        context.getString(R.string.settings_terms_text),
                        state.termsOfUseUrl?.appendLanguageCode(context) ?: "",
                    ),
                )
            },
            {
                navController.navigate(
                    WebContentRoute.routeWithArguments(
                        context.getString(R.string.settings_privacy_text),
                        state.privacyUrl?.appendLanguageCode(context) ?: "",
                    ),
                )
            },
            {
                navController.navigate(
                    WebContentRoute.routeWithArguments(
                        context.getString(R.string.lbl_legal_notice),
                        state.legalNoticeUrl?.appendLanguageCode(context) ?: "",
                    ),
                )
            },
            {
                // These two routes take no arguments, unlike the web pages above.
                navController.navigate(FeatureTogglesRoute.route)
            },
            {
                navController.navigate(DeveloperOptionsRoute.route)
            },
            { homeViewModel.setEvent(HomeContract.Event.Logout) },
        )
    }
}
