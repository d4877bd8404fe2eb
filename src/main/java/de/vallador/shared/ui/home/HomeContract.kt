/*
 * Defines the home screen's state, three events and single effect, plus HomeViewModel, which binds
 * BaseViewModel to them so callers can depend on the abstract type.
 */
package de.vallador.shared.ui.home

import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.ui.BaseViewModel

object HomeContract {
    /**
     * Every field defaults to empty or false, which is the state before any platform is selected.
     */
    data class State(
        val toolBarTitle: String = "",
        val baseUrl: String = "",
        val offerPath: String = "",
        val domain: String = "",
        val myOffers: String = "",
        val account: String = "",
        val searchResult: String = "",
        val associationPlatform: Boolean = false,
        val selectedItem: PlatformData? = null,
        val isLoggedIn: Boolean = false,
        val dummyErrorPage: Boolean = false,
        val cookies: List<String> = emptyList(),
    )

    sealed interface Event {
        data object Logout : Event
        data object OnItemReselected : Event
        data object VerifyCookie : Event
    }

    sealed interface Effect {
        data object Reselected : Effect
    }
}

abstract class HomeViewModel : BaseViewModel<HomeContract.Event, HomeContract.State, HomeContract.Effect>()
