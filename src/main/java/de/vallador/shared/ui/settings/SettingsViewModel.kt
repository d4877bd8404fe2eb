/*
 * Settings screen model: it derives four page urls from the selected platform and forwards logout.
 * Every platform change rebuilds the whole state, so a cleared platform sets all urls back to
 * null.
 */
package de.vallador.shared.ui.settings

import de.vallador.shared.domain.GetSelectedPlatformUsecase
import de.vallador.shared.domain.LogoutUsecase
import de.vallador.shared.ui.BaseViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

object SettingsContract {
    /** Each URL is null while no platform is selected. */
    data class State(
        val myDataUrl: String? = null,
        val termsOfUseUrl: String? = null,
        val privacyUrl: String? = null,
        val legalNoticeUrl: String? = null,
    )

    sealed interface Event {
        data object Logout : Event
    }
}

class SettingsViewModel(
    getSelectedPlatformUsecase: GetSelectedPlatformUsecase,
    private val logoutUsecase: LogoutUsecase,
) : BaseViewModel<SettingsContract.Event, SettingsContract.State, Nothing>() {

    override fun setInitialState() = SettingsContract.State()

    init {
        // Collection starts at construction in viewModelScope and lasts until the view model is
        // cleared.
        getSelectedPlatformUsecase()
            .onEach { platformData ->
                val url = platformData?.urlWithProtocol
                setState {
                    // The urls are built on urlWithProtocol, so a bare host gets https before
                    // paths such as /account/id/1 are appended.
                    SettingsContract.State(
                        myDataUrl = url?.let { "$it/account/id/1" },
                        termsOfUseUrl = url?.let { "$it/meta/terms" },
                        privacyUrl = url?.let { "$it/meta/privacy" },
                        legalNoticeUrl = url?.let { "$it/meta/imprint" },
                    )
                }
            }
            .launchIn(viewModelScope)
    }

    override fun handleEvents(event: SettingsContract.Event) {
        when (event) {
            // Logout runs in viewModelScope; the platform flow then emits null and the urls reset.
            SettingsContract.Event.Logout -> viewModelScope.launch { logoutUsecase() }
        }
    }
}
