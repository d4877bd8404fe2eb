/*
 * Session tests: sign-in through the UI, server and blank-input errors, expiry on a tab tap, and
 * the home and settings view-model states after a direct sign-in through the use case.
 */
package de.vallador.app

import android.os.Looper
import android.webkit.CookieManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.General.MenuItems
import de.vallador.shared.config.ApiConfig
import de.vallador.shared.config.BuildVariant
import de.vallador.shared.config.Country
import de.vallador.shared.config.CoreConfig
import de.vallador.shared.config.Variant
import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.domain.AuthorizationUsecase
import de.vallador.shared.domain.SetDummyErrorPageStateUseCase
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.home.HomeViewModel
import de.vallador.shared.ui.home.HomeViewModelImp
import de.vallador.shared.ui.settings.SettingsContract
import de.vallador.shared.ui.settings.SettingsViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf

class SessionTest : AppTest() {
    @Test
    fun loginKeepsTheSessionAndThePlatformTheServerDescribes() {
        loggedIn()
        // Benefits is the shortName in PLATFORM; the web view then loads the server url with
        // exactly one session in its cookies.
        rule.onNodeWithText("Benefits").assertIsDisplayed()
        assertEquals(standIn.url, page().lastLoadedUrl)
        assertTrue(CookieManager.getInstance().getCookie(standIn.url).contains("session=" + standIn.sessions.single()))
        rule.onNodeWithText("Language not available").assertDoesNotExist()
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        start()
        login(password = "wrong")
        waitFor(hasText("Wrong username or password."))
    }

    @Test
    fun blankFieldGivesAnErrorWithoutARequest() {
        start()
        // A single space counts as blank, so login returns the prompt before any request is made.
        login(user = " ")
        waitFor(hasText("Please enter the platform, your username and your password."))
    }

    @Test
    fun expiredSessionIsDroppedOnATabTap() {
        loggedIn(maxAgeSeconds = 1)
        // A maxAge of 1 s puts expiresAt 1000 ms after login; sleeping 1100 ms passes it, and the
        // tab tap must lead back to the login screen.
        Thread.sleep(1100)
        tab(MenuItems.SEARCH_BUTTON).performClick()
        waitFor(hasText("Log in"))
    }

    private fun loginTo(platformUrl: String) = runBlocking {
        // Signs in without the UI through the AuthorizationUsecase from koin; runBlocking waits
        // for it to finish.
        GlobalContext.get().get<AuthorizationUsecase>()("anna", "secret", PlatformData("typed", url = platformUrl))
    }

    @Test
    fun homeStateFollowsThePlatform() {
        start(platform = """{"name":"Verein Benefits","languages":[]}""")
        val koin = GlobalContext.get()
        // Appending verein.at puts an AT association domain into the url; the expected state has
        // associationPlatform true.
        val url = standIn.url + "/verein.at"
        loginTo(url)
        koin.get<SetDummyErrorPageStateUseCase>()(true)
        val home = koin.get<HomeViewModel>()
        val live = CoreConfig(Variant(ApiConfig("token"), Country.AT("token"), BuildVariant.LIVE))
        // Same dependencies but a LIVE config; with the toggle already on, the test expects
        // dummyErrorPage false here.
        val liveHome = HomeViewModelImp(koin.get(), koin.get(), koin.get(), koin.get(), koin.get(), live, koin.get())
        // Runs queued main-looper work so that flows collected in viewModelScope reach the states.
        shadowOf(Looper.getMainLooper()).idle()
        // With no shortName, the expected title is the name; the cookie domain .localhost is the
        // platform host with a leading dot, and 3.0.5 is the version that leads APP_VERSION.
        val state = HomeContract.State(
            "Verein Benefits", url, url, "$url/meta/imprint", "$url/bookmark", "$url/account/id/1", "$url/search", true,
            PlatformData("Verein Benefits", url = url, languages = emptyList()), true, true,
            listOf(
                "session=" + standIn.sessions.single(),
                "x-app-version=3.0.5; domain=.localhost",
                "x-requested-with=Android/at.vallador.app; domain=.localhost",
            ),
        )
        assertEquals(state, home.viewState.value)
        assertEquals(false, liveHome.viewState.value.dummyErrorPage)
    }

    @Test
    fun settingsStateHasThePlatformsUrls() {
        start()
        val settings = GlobalContext.get().get<SettingsViewModel>()
        shadowOf(Looper.getMainLooper()).idle()
        // Before sign-in no platform is selected, so every url is null.
        assertEquals(SettingsContract.State(), settings.viewState.value)
        loginTo(standIn.url)
        shadowOf(Looper.getMainLooper()).idle()
        val url = standIn.url
        assertEquals(
            SettingsContract.State("$url/account/id/1", "$url/meta/terms", "$url/meta/privacy", "$url/meta/imprint"),
            settings.viewState.value,
        )
    }
}
