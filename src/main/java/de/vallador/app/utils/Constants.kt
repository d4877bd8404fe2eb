/*
 * Holds the app-wide deep-link URIs, preference and header keys, and small helpers that build
 * request headers and config. The deep-link templates contain {query} and {categoryId}
 * placeholders named by PARAM_QUERY and PARAM_CATEGORY_ID. Both getAdditionalHeaders and
 * getConfigCountry use X_REQUESTED_WITH_VALUE, so editing it changes both results.
 */
package de.vallador.app.utils

import androidx.compose.ui.unit.dp
import de.vallador.shared.APP_VERSION
import de.vallador.shared.config.Country
import de.vallador.shared.getCBHeaderAppVersionFormat

object Constants {
    const val DEEP_LINK_OPEN_NEARBY_URI = "cbenefat://go/nearby"
    const val DEEP_LINK_SETTINGS_ACCOUNT_URI = "cbenefat://go/settings"
    const val DEEP_LINK_OPEN_BOOKMARKS_URI = "cbenefat://go/bookmarks"
    const val DEEP_LINK_SEARCH_URI = "cbenefat://search/?query={query}"
    const val DEEP_LINK_CATEGORY_URI = "cbenefat://open-category/?categoryId={categoryId}"
    const val PARAM_QUERY = "query"
    const val PARAM_CATEGORY_ID = "categoryId"
    const val JAVA_SCRIPT_HANDLER_NAME = "android_cbg3app_interface"
    const val KEY_ENVIRONMENT = "keyEnvironment"
    const val SP_DEV_MODE = "devmode"
    const val KEY_CUSTOM_API_CONFIG = "keyCustomApiConfig"
    const val X_REQUESTED_WITH_KEY = "x-requested-with"
    const val X_REQUESTED_WITH_VALUE = "Android/at.vallador.app"
    const val X_APP_VERSION_KEY = "x-app-version"

    /**
     * Additional headers
     * */
    fun getAdditionalHeaders(): Map<String, String> {
        // Builds a new map on each call; a null formatted version becomes an empty x-app-version
        // header value rather than dropping the header.
        return mapOf(
            X_REQUESTED_WITH_KEY to X_REQUESTED_WITH_VALUE.replace("debug", "alpha"),
            X_APP_VERSION_KEY to APP_VERSION.getCBHeaderAppVersionFormat()
                .orEmpty()
        )
    }

    /**
     * Configuration country code and header
     * */
    fun getConfigCountry(): Country {
        return Country.AT(X_REQUESTED_WITH_VALUE)
    }

    /**
     * Returns the last two dot-separated segments prefixed with a dot,
     * or the input unchanged if it has fewer than two segments.
     */
    fun extractDomain(url: String): String {
        val parts = url.split('.')
        return if (parts.size >= 2) {
            ".${parts.takeLast(2).joinToString(".")}"
        } else {
            url
        }
    }

    /**
     * Dp is not a primitive or String type, so this cannot be a const val.
     */
    val BUTTON_HEIGHT = 48.dp

}
