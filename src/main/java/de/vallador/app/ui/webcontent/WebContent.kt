/*
 * Renders platform pages in a WebView. WebContent creates the view once per composition slot, with
 * JavaScript on, and in the update block stores each cookie for the URL and then loads the URL
 * with the app's additional headers. HomeStatePage takes its cookies from the home view model's
 * state and lets the caller derive the URL from that state. WebContentRoute reads a title and a
 * URL from its route arguments.
 */
package de.vallador.app.ui.webcontent

import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.navArgument
import de.vallador.app.R
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.getKoinInstance
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.app.utils.Constants
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.home.HomeViewModel

/** Shows a platform page: sets the session cookies for it and loads it with the app's headers. */
@Composable
fun WebContent(url: String, cookies: List<String>, modifier: Modifier = Modifier) {
    AndroidView(
        factory = { WebView(it).apply { settings.javaScriptEnabled = true; webViewClient = WebViewClient() } },
        modifier = modifier.fillMaxSize(),
    ) { webView ->
        cookies.forEach { CookieManager.getInstance().setCookie(url, it) }
        // The update block runs again whenever its inputs change, so the page reloads then as
        // well, not only when the view is created.
        webView.loadUrl(url, Constants.getAdditionalHeaders())
    }
}

/** A page from the home state of the signed-in platform, with its cookies. */
@Composable
fun HomeStatePage(url: (HomeContract.State) -> String) {
    val viewModel = rememberViewModel { getKoinInstance<HomeViewModel>() }
    val state by viewModel.viewState.collectAsState()
    // Every state change recomposes this, and a new URL or cookie list then reaches the web view's
    // update block.
    WebContent(url(state), state.cookies)
}

/** A titled page with a back button. */
object WebContentRoute : BaseRoute() {
    override val route = "web?title={title}&url={url}"
    override val arguments = listOf(navArgument("title") { defaultValue = "" }, navArgument("url") { defaultValue = "" })

    /**
     * Encoding keeps an '&' or '=' inside the title or URL from splitting the query, so a URL with
     * "?a=1&b=2" stays one argument.
     */
    fun routeWithArguments(title: String, url: String) = "web?title=${Uri.encode(title)}&url=${Uri.encode(url)}"

    @Composable
    override fun Content(backStackEntry: NavBackStackEntry, navController: NavHostController) {
        // The bundle is present because both arguments have defaults. Missing values read as empty
        // strings.
        val arguments = checkNotNull(backStackEntry.arguments)
        Column {
            TopAppBar(
                backgroundColor = AppTheme.colors.background_10,
                contentColor = AppTheme.colors.background_1,
                title = { Text(arguments.getString("title").orEmpty()) },
                navigationIcon = {
                    TextButton(onClick = { navController.popBackStack() }) { Text(stringResource(R.string.back), color = AppTheme.colors.background_1) }
                },
            )
            // The url argument is used exactly as given; the home state only supplies the cookies.
            HomeStatePage { arguments.getString("url").orEmpty() }
        }
    }
}
