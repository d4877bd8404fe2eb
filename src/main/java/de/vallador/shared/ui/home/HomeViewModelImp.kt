/*
 * Builds the home screen state by collecting four flows in viewModelScope from init, folding each
 * emission into the state with setState, and handles three UI events. Cookie emissions get two
 * extra cookies built for the selected platform's domain. Platform emissions set the toolbar title
 * and page URLs. The login and dummy-error flows set flags. Each collector writes only its own
 * fields, so the flows may emit in any order.
 */
package de.vallador.shared.ui.home

import de.vallador.shared.config.BuildVariant
import de.vallador.shared.config.CoreConfig
import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.domain.GetCookieUsecase
import de.vallador.shared.domain.GetDummyErrorPageStateUseCase
import de.vallador.shared.domain.GetSelectedPlatformUsecase
import de.vallador.shared.domain.IsLoginUsecase
import de.vallador.shared.domain.LogoutUsecase
import de.vallador.shared.domain.VerifyCookieExpirationUsecase
import de.vallador.shared.getXAppVersionCookie
import de.vallador.shared.getXRequestedWithCookie
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class HomeViewModelImp(
    private val getCookieUsecase: GetCookieUsecase,
    private val getSelectedPlatformUsecase: GetSelectedPlatformUsecase,
    private val isLoginUsecase: IsLoginUsecase,
    private val logoutUsecase: LogoutUsecase,
    private val verifyCookieExpirationUsecase: VerifyCookieExpirationUsecase,
    private val coreConfig: CoreConfig,
    private val getDummyErrorPageStateUseCase: GetDummyErrorPageStateUseCase
) : HomeViewModel() {

    override fun setInitialState() = HomeContract.State()

    init {
        getCookieUsecase()
            .mapNotNull {
                // Null cookie emissions are dropped by mapNotNull, so the state keeps its last
                // cookie list.
                if (it == null) return@mapNotNull null
                // Reads only the first current platform value instead of following the platform
                // flow; with no platform, orEmpty supplies an empty domain for both extra cookies.
                val domain = getSelectedPlatformUsecase().firstOrNull()?.constructPlatformDomainFromConfig().orEmpty()
                listOf(
                    it,
                    getXAppVersionCookie(domain),
                    getXRequestedWithCookie(domain, coreConfig.variant.apiConfig.xRequestedWithValue)
                )
            }
            .onEach { cookies -> setState { copy(cookies = cookies) } }
            .launchIn(viewModelScope)

        getSelectedPlatformUsecase()
            .onEach { platformData ->
                if (platformData != null) {
                    // The title prefers shortName and falls back to name; each URL is
                    // urlWithProtocol with a fixed path appended, so a base B gives B/search and
                    // B/bookmark.
                    setState {
                        val urlWithProtocol = platformData.urlWithProtocol

                        // associationPlatform is true when the platform url contains any of the
                        // country's association domains.
                        copy(
                            toolBarTitle = platformData.shortName ?: platformData.name,
                            baseUrl = urlWithProtocol,
                            offerPath = urlWithProtocol,
                            domain = "$urlWithProtocol/meta/imprint",
                            myOffers = "$urlWithProtocol/bookmark",
                            account = "$urlWithProtocol/account/id/1",
                            searchResult = "$urlWithProtocol/search",
                            associationPlatform = coreConfig.variant.country.associationDomains.any { platformData.url.contains(it) }
                        )
                    }
                }
                // Runs for null too, so selectedItem is cleared while the previous title and URLs
                // stay in the state.
                setState { copy(selectedItem = platformData) }
            }
            .launchIn(viewModelScope)

        isLoginUsecase()
            .onEach { isLoggedIn -> setState { copy(isLoggedIn = isLoggedIn) } }
            .launchIn(viewModelScope)

        getDummyErrorPageStateUseCase()
            .onEach { isErrorPageEnabled ->
                setState {
                    // The dummy error page is never shown in live builds
                    copy(dummyErrorPage = coreConfig.variant.buildVariant != BuildVariant.LIVE && isErrorPageEnabled)
                }
            }
            .launchIn(viewModelScope)
    }

    override fun handleEvents(event: HomeContract.Event) {
        when (event) {
            HomeContract.Event.Logout -> {
                // The logout result is not used here; the state changes only through the flows
                // collected in init, such as the login flag.
                viewModelScope.launch { logoutUsecase() }
            }
            HomeContract.Event.OnItemReselected -> {
                // Reselection is sent as an effect and not stored in the state.
                setEffect(HomeContract.Effect.Reselected)
            }
            HomeContract.Event.VerifyCookie -> {
                viewModelScope.launch {
                    // Launched without waiting, and the result of the check is ignored here.
                    verifyCookieExpirationUsecase()
                }
            }
        }
    }
}
