/*
 * Posts credentials to a platform over HttpURLConnection and keeps the resulting session cookie,
 * platform description and expiry time. A 2xx login stores the decoded platform JSON and the first
 * cookie of the Set-Cookie header; logout and an expired verifyCookieExpiration both end in
 * dropSession, which clears all three together. Observers get read-only StateFlows of cookie and
 * platform.
 */
package de.vallador.shared.data.repository

import de.vallador.shared.config.CoreConfig
import de.vallador.shared.data.network.login.LoginError
import de.vallador.shared.data.network.login.PlatformData
import java.net.HttpCookie
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/** The signed-in session and its platform, kept in memory. */
class UserRepository(private val coreConfig: CoreConfig) {
    /**
     * Unknown keys in server JSON are skipped rather than failing decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val session = MutableStateFlow<String?>(null)
    private val platform = MutableStateFlow<PlatformData?>(null)
    /**
     * Long.MAX_VALUE means never expires; it is used before login, after a drop and for cookies
     * without Max-Age.
     */
    private var expiresAt = Long.MAX_VALUE

    val cookie = session.asStateFlow()
    val selectedPlatform = platform.asStateFlow()

    /** Returns the error of a failed login, null on success. */
    suspend fun login(username: String?, password: String?, platformData: PlatformData?): LoginError? {
        if (username.isNullOrBlank() || password.isNullOrBlank() || platformData == null || platformData.url.isBlank()) {
            return LoginError("Please enter the platform, your username and your password.")
        }
        return withContext(Dispatchers.IO) {
            try {
                val body = json.encodeToString(mapOf("username" to username, "password" to password))
                val connection = post(platformData, "login", null, body)
                // Any non-2xx reply is decoded from the error body into the LoginError that is
                // returned.
                if (connection.responseCode !in 200..299) {
                    return@withContext json.decodeFromString<LoginError>(connection.errorStream.reader().readText())
                }
                val platformJson = connection.inputStream.reader().readText()
                val sessionCookie = HttpCookie.parse(connection.getHeaderField("Set-Cookie")).first()
                // HttpCookie gives -1 when there is no Max-Age; a Max-Age of 3600 sets the expiry
                // to now plus 3,600,000 ms.
                expiresAt = if (sessionCookie.maxAge < 0) Long.MAX_VALUE else System.currentTimeMillis() + sessionCookie.maxAge * 1000
                platform.value = json.decodeFromString<PlatformData>(platformJson)
                session.value = "${sessionCookie.name}=${sessionCookie.value}"
                null
            } catch (e: Exception) {
                LoginError(e.toString())
            }
        }
    }

    /** Tells the platform, then drops the session whatever it answers. */
    suspend fun logout() = withContext(Dispatchers.IO) {
        // Only the status is read, which completes the exchange; any exception raised there is
        // discarded.
        platform.value?.let { runCatching { post(it, "logout", session.value, "").responseCode } }
        dropSession()
    }

    fun verifyCookieExpiration() {
        if (System.currentTimeMillis() >= expiresAt) dropSession()
    }

    private fun dropSession() {
        session.value = null
        platform.value = null
        expiresAt = Long.MAX_VALUE
    }

    /**
     * Posts body as JSON to the platform url plus /api/ and path, with the configured
     * x-requested-with token and, when given, the cookie. The body is written here, and callers
     * read the status.
     */
    private fun post(platformData: PlatformData, path: String, cookie: String?, body: String) =
        (URL("${platformData.urlWithProtocol}/api/$path").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("x-requested-with", coreConfig.variant.apiConfig.xRequestedWithValue)
            cookie?.let { setRequestProperty("Cookie", it) }
            outputStream.use { it.write(body.toByteArray()) }
        }
}

/** The feature toggles of the developer menu. */
class FeatureTogglesRepository {
    val dummyErrorPage = MutableStateFlow(false)
}
