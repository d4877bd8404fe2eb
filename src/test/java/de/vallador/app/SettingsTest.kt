/*
 * UI tests of settings in both forms, the screen opened by deep link and the sheet opened from
 * home. Each page row loads its platform page with lang=en, developer options and feature toggles
 * open, and logout returns to login.
 */
package de.vallador.app

import android.webkit.CookieManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsTest : AppTest() {
    /**
     * The expected url for each row; all of them carry lang=en.
     */
    private fun pages() = standIn.url.let {
        listOf(
            "My data" to "$it/account/id/1?lang=en",
            "Terms of use" to "$it/meta/terms?lang=en",
            "Privacy policy" to "$it/meta/privacy?lang=en",
            "Legal notice" to "$it/meta/imprint?lang=en",
        )
    }

    private fun logOutReturnsToLogin() {
        rule.onNodeWithText("Log out").performClick()
        waitFor(hasText("Log in"))
        // Empty sessions show that the server received the logout request with the session cookie.
        assertTrue(standIn.sessions.isEmpty())
    }

    /**
     * Back presses go through the activity's dispatcher, as the system back button would.
     */
    private fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun settingsScreenOpensItsPagesAndScreensAndLogsOut() {
        loggedIn("cbenefat://go/settings")
        pages().forEach { (row, url) ->
            rule.onNodeWithText(row).performClick()
            rule.onNodeWithText(row).assertIsDisplayed()
            assertEquals(url, page().lastLoadedUrl)
            // The extra headers must be exactly these two, with 3.0.5 being the leading part of
            // APP_VERSION.
            assertEquals(mapOf("x-requested-with" to "Android/at.vallador.app", "x-app-version" to "3.0.5"), page().lastAdditionalHttpHeaders)
            assertTrue(CookieManager.getInstance().getCookie(url).contains("session="))
            rule.onNodeWithText("Back").performClick()
        }
        rule.onNodeWithText("Developer options").performClick()
        // These rows reflect the DEV config and AT country the app runs with here.
        listOf("Build variant: DEV", "Country: AT", "x-requested-with: Android/at.vallador.app", "x-app-version: 3.0.5").forEach {
            rule.onNodeWithText(it).assertIsDisplayed()
        }
        back()
        rule.onNodeWithText("Feature toggles").performClick()
        rule.onNodeWithText("Dummy error page").assertIsDisplayed()
        back()
        logOutReturnsToLogin()
    }

    @Test
    fun settingsSheetShowsItsPagesInPlaceAndLogsOut() {
        loggedIn()
        rule.onNodeWithText("Settings").performClick()
        pages().forEach { (row, url) ->
            rule.onNodeWithText(row).performClick()
            assertEquals(url, page().lastLoadedUrl)
            rule.onNodeWithText("Close").performClick()
        }
        logOutReturnsToLogin()
    }

    @Test
    fun dummyErrorPageToggleReplacesTheHomePage() {
        loggedIn()
        // The first pass switches the toggle on and the second switches it off; while it is on,
        // home shows the error text and no web view exists.
        listOf(true, false).forEach { enabled ->
            rule.onNodeWithText("Settings").performClick()
            rule.onNodeWithText("Feature toggles").performClick()
            // Exactly one toggleable node is expected on the feature toggles screen.
            rule.onNode(isToggleable()).performClick()
            back()
            val errorText = rule.onNodeWithText("This page could not be loaded.")
            if (enabled) errorText.assertIsDisplayed() else errorText.assertDoesNotExist()
            assertEquals(!enabled, webViews().isNotEmpty())
        }
    }
}
