/*
 * Renders the home tab. A top bar is titled from the home view model's state, and below it sits
 * either a placeholder text, while the dummy error page flag is set, or the start page in a web
 * view. The settings sheet opens on demand. The view model is either passed in by the graph
 * registration or resolved from the nearest store, so the same state drives the activity's login
 * switch and this page. Every effect the view model emits bumps a counter that keys the web view.
 */
package de.vallador.app.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.vallador.app.R
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.navigation.tabsLocalNavHostController
import de.vallador.app.ui.settings.SettingsModal
import de.vallador.app.ui.utils.getKoinInstance
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.app.ui.webcontent.WebContent
import de.vallador.shared.ui.home.HomeViewModel

/** The platform's start page under its title, with the settings sheet behind the top bar's button. */
object HomeRoute : BaseRoute() {
    /**
     * Used by the generic register path. It resolves the view model from the nearest store owner
     * instead of receiving it.
     */
    @Composable
    override fun Content(backStackEntry: NavBackStackEntry, navController: NavHostController) =
        Content(backStackEntry, navController, rememberViewModel { getKoinInstance<HomeViewModel>() })

    @Composable
    fun Content(backStackEntry: NavBackStackEntry, navController: NavHostController, viewModel: HomeViewModel) {
        val state by viewModel.viewState.collectAsState()
        // Plain remember, not saved: the sheet's open state is dropped when this content leaves
        // the composition.
        var showSettings by remember { mutableStateOf(false) }
        // Each Reselected effect gives the page a new web view, which loads it again.
        var reloads by remember { mutableIntStateOf(0) }
        // Keyed on the view model, so the collector restarts only when a different instance is
        // supplied. Every emitted effect counts, whatever its value.
        LaunchedEffect(viewModel) { viewModel.effect.collect { reloads++ } }
        Column {
            TopAppBar(
                backgroundColor = AppTheme.colors.background_10,
                contentColor = AppTheme.colors.background_1,
                title = { Text(state.toolBarTitle) },
                actions = {
                    TextButton(onClick = { showSettings = true }) { Text(stringResource(R.string.navigation_item_settings), color = AppTheme.colors.background_1) }
                },
            )
            if (state.dummyErrorPage) {
                Text(stringResource(R.string.dummy_error_page_text), Modifier.padding(16.dp))
            } else {
                // A new baseUrl or cookie list reaches the existing web view through WebContent's
                // update block. Only a change of reloads replaces the view itself.
                key(reloads) { WebContent(state.baseUrl, state.cookies) }
            }
        }
        if (showSettings) {
            // The sheet takes the tabs' controller from the composition local. That value is null
            // unless an enclosing composable provides one.
            SettingsModal(tabsLocalNavHostController.current, onDismiss = { showSettings = false })
        }
    }
}
