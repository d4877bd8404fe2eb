/*
 * Hosts the whole UI in one Compose activity and switches between the sign-in screen and the
 * tabbed app on the home view model's login flag.
 */
package de.vallador.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import de.vallador.app.ui.home.TabsHolderPage
import de.vallador.app.ui.login.LoginScreen
import de.vallador.app.ui.utils.getKoinInstance
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.shared.ui.home.HomeViewModel

/** The login screen while signed out, the tabs after; the tabs' NavHost takes the deep link of the intent. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The view model lives in this activity's ViewModelStore. The same instance survives
            // recomposition and configuration changes, and it is handed on to the tabs.
            val viewModel = rememberViewModel { getKoinInstance<HomeViewModel>() }
            val state by viewModel.viewState.collectAsState()
            if (state.isLoggedIn) TabsHolderPage(viewModel) else LoginScreen()
        }
    }
}
