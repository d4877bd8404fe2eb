/*
 * Holds the app version and formats its version and request-token cookies for a domain.
 */
package de.vallador.shared

const val APP_VERSION = "3.0.5 (1719) AT"

/** The version name "X.Y.Z" that leads the string, or null when none leads it. */
fun String.getCBHeaderAppVersionFormat(): String? = Regex("""^\d+\.\d+\.\d+""").find(this)?.value

/**
 * For 3.0.5 (1719) AT the value is 3.0.5; a string with no leading version gives an empty value.
 */
fun getXAppVersionCookie(domain: String) =
    "x-app-version=${APP_VERSION.getCBHeaderAppVersionFormat().orEmpty()}; domain=$domain"

fun getXRequestedWithCookie(domain: String, token: String) = "x-requested-with=$token; domain=$domain"
