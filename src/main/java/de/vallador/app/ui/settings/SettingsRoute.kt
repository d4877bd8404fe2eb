package de.vallador.app.ui.settings

import android.content.Intent
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSavedStateRegistryOwner
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDeepLink
import androidx.navigation.NavHostController
import androidx.navigation.navDeepLink
import de.vallador.app.R
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.settings.developer.DeveloperOptionsRoute
import de.vallador.app.ui.settings.featurestoggles.FeatureTogglesRoute
import de.vallador.app.ui.utils.appendLanguageCode
import de.vallador.app.ui.webcontent.WebContentRoute
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.home.HomeViewModel
import de.vallador.shared.ui.settings.SettingsViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object SettingsRoute : BaseRoute() {
    override val deepLinks: List<NavDeepLink>
        get() = listOf(
            navDeepLink {
                // Opens this screen from links with this exact scheme, host and path.
                uriPattern = "cbenefat://go/settings"
                action = Intent.ACTION_VIEW
            },
        )

    @Composable
    override fun Content(backStackEntry: NavBackStackEntry, navController: NavHostController) {
        val homeViewModel = rememberKoinViewModel { getKoinInstance<HomeViewModel>() }
        val settingsViewModel = rememberKoinViewModel { getKoinInstance<SettingsViewModel>() }
        val context = LocalContext.current
        val state by settingsViewModel.viewState.collectAsState()

        SettingsScreen(
            state,
            {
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
                navController.navigate(FeatureTogglesRoute.route)
            },
            {
                navController.navigate(DeveloperOptionsRoute.route)
            },
            { homeViewModel.setEvent(HomeContract.Event.Logout) },
        )
    }
}

// Resolves an instance from the root Koin scope, lazily on first access.
private inline fun <reified T : Any> getKoinInstance(): T =
    object : KoinComponent {
        // inject() is lazy, but reading value straight away resolves the instance during this
        // call.
        val value: T by inject()
    }.value

// Obtains the view model from the current ViewModelStoreOwner, creating it with the given factory function.
@Composable
private inline fun <reified VM : ViewModel> rememberKoinViewModel(noinline create: () -> VM): VM {
    // Throws IllegalStateException when composed without a ViewModelStoreOwner or
    // SavedStateRegistryOwner in scope.
    val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current)
    val savedStateRegistryOwner = checkNotNull(LocalSavedStateRegistryOwner.current)
    // The empty Bundle means no default arguments are seeded into the SavedStateHandle, and the
    // handle is not passed on to the created view model.
    val viewModelFactory = object : AbstractSavedStateViewModelFactory(savedStateRegistryOwner, Bundle()) {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
            create() as T
    }
    // Both view models come from the same store, keyed by class, so the factory and its Koin
    // lookup run only when the store has no instance yet. Later recompositions get the stored one
    // back.
    return ViewModelProvider(viewModelStoreOwner, viewModelFactory)[VM::class.java]
}
