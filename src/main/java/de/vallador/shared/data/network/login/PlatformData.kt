/*
 * Platform description decoded from server JSON, in which shortName and languages may be absent; a
 * bare url gets an https scheme, and its host with a leading dot serves as the cookie domain.
 */
package de.vallador.shared.data.network.login

import java.net.URI
import kotlinx.serialization.Serializable

@Serializable
data class PlatformData(
    val name: String,
    val shortName: String? = null,
    val url: String,
    val languages: List<String>? = null,
) {
    /** The url as given when it has a scheme, else over https. */
    val urlWithProtocol: String
        get() = if (url.contains("://")) url else "https://$url"

    /** The cookie domain of the platform: its host with a leading dot. */
    fun constructPlatformDomainFromConfig(): String = ".${URI(urlWithProtocol).host}"
}
