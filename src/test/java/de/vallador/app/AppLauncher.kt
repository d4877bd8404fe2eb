/*
 * Manual runner for inspecting the app. It launches MainActivity, optionally by a deep link and
 * with a login, then prints the on-screen texts and each web view's url, extra headers and
 * cookies, and draws the window into a PNG.
 */
package de.vallador.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.webkit.CookieManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import java.io.File
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start: `mvn -q test -Dtest=AppLauncher [-Dlink=cbenefat://...] [-Duser=U -Dpassword=P]`.
 * Prints the texts on screen and the pages handed to the web views, and writes target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher : AppTest() {
    @Test
    fun launch() {
        val user = System.getProperty("user")
        val password = System.getProperty("password").orEmpty()
        // Without -Duser the server gets no users; a missing password becomes empty.
        start(System.getProperty("link"), users = user?.let { mapOf(it to password) }.orEmpty())
        if (user != null) {
            login(user, password)
            // A login that never reaches Home times out quietly, so the dump still runs.
            runCatching { waitFor(hasText("Home")) }
        }
        rule.waitForIdle()
        // Only nodes with text semantics are printed; several strings in one node are joined by
        // spaces.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes().forEach {
            println("text: " + it.config[SemanticsProperties.Text].joinToString(" "))
        }
        webViews().map { shadowOf(it) }.forEach {
            println("page: ${it.lastLoadedUrl} headers: ${it.lastAdditionalHttpHeaders}")
            println("cookies: ${CookieManager.getInstance().getCookie(it.lastLoadedUrl)}")
        }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // The bitmap is drawn at the window's own size; the class's NATIVE graphics mode is
            // what gives real pixels under Robolectric.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("screenshot: target/screen.png")
    }
}
