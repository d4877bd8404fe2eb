/*
 * Shared harness for the app tests. start launches MainActivity, optionally by a deep link,
 * against a PlatformStandIn built from users, a platform JSON and a cookie lifetime; login fills
 * the sign-in form, and loggedIn combines both and waits for Home. Helpers find tabs by test tag
 * and web views across all windows, and tearDown closes the activity and server and stops koin.
 */
package de.vallador.app

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.General.MenuItems
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import platform.PlatformStandIn

/**
 * Platform JSON the server hands back at login; it has no url, and its languages include en.
 */
const val PLATFORM = """{"name":"Verein Benefits","shortName":"Benefits","languages":["en","de"]}"""

/** Runs the app as a user would: MainActivity against the sign-in stand-in on localhost. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    lateinit var standIn: PlatformStandIn
    lateinit var scenario: ActivityScenario<MainActivity>

    fun start(
        link: String? = null,
        users: Map<String, String> = mapOf("anna" to "secret"),
        platform: String = PLATFORM,
        maxAgeSeconds: Long = 3600,
    ) {
        // The server is built once per test, so later start calls, such as relaunches by deep
        // link, keep its users and sessions and ignore new server arguments.
        if (!::standIn.isInitialized) {
            standIn = PlatformStandIn(users, Json.parseToJsonElement(platform).jsonObject, maxAgeSeconds)
        }
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        // setAction returns the intent, so the link data lands on the same intent.
        link?.let { intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(it) }
        scenario = ActivityScenario.launch(intent)
    }

    fun login(user: String = "anna", password: String = "secret", platform: String = standIn.url) {
        rule.onNodeWithText("Platform address").performTextInput(platform)
        rule.onNodeWithText("Username").performTextInput(user)
        rule.onNodeWithText("Password").performTextInput(password)
        rule.onNodeWithText("Log in").performClick()
    }

    fun loggedIn(link: String? = null, platform: String = PLATFORM, maxAgeSeconds: Long = 3600) {
        start(link, platform = platform, maxAgeSeconds = maxAgeSeconds)
        login()
        waitFor(hasText("Home"))
    }

    fun waitFor(matcher: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    fun tab(item: MenuItems) = rule.onNodeWithTag(item.fullIdentifier)

    /** The web views of all windows, the newest last. */
    fun webViews(): List<WebView> {
        // Waits for idle first, so freshly composed web views are attached.
        rule.waitForIdle()
        fun find(view: View): List<WebView> = when (view) {
            is WebView -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it)) }
            else -> emptyList()
        }
        val windows = WindowManagerGlobal.getInstance()
        // Covers every window root, so web views in dialogs and sheets count too.
        return windows.viewRootNames.flatMap { find(windows.getRootView(it)) }
    }

    fun page() = shadowOf(webViews().last())

    @After
    fun tearDown() {
        if (::scenario.isInitialized) scenario.close()
        if (::standIn.isInitialized) standIn.close()
        // Clears the global koin context so that no instance, such as the in-memory session,
        // carries into the next test.
        stopKoin()
    }
}
