// Stand-in for the platform's sign-in endpoints (POST /api/login and /api/logout), served on localhost
// with the JDK's HttpServer, so the app can sign in and out without the real platform.
package platform

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Signs in the [users] (name to password); a login answers with the [platform] description, its url
 * being the address (and path) it was reached at, and a session cookie that lives [maxAgeSeconds].
 */
class PlatformStandIn(
    private val users: Map<String, String>,
    private val platform: JsonObject,
    private val maxAgeSeconds: Long = 3600,
) : AutoCloseable {
    val sessions: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url = "http://localhost:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            when {
                path.endsWith("/api/login") -> login(exchange, "http://" + exchange.requestHeaders.getFirst("Host") + path.removeSuffix("/api/login"))
                path.endsWith("/api/logout") -> {
                    exchange.requestHeaders.getFirst("Cookie")?.substringAfter("session=")?.let(sessions::remove)
                    exchange.respond(200, "{}")
                }
                else -> exchange.respond(404, """{"error":"not_found"}""")
            }
        }
        server.start()
    }

    private fun login(exchange: HttpExchange, platformUrl: String) {
        val body = Json.parseToJsonElement(exchange.requestBody.reader().readText()).jsonObject
        val username = body["username"]?.jsonPrimitive?.content
        if (username != null && users[username] == body["password"]?.jsonPrimitive?.content) {
            val token = UUID.randomUUID().toString()
            sessions += token
            exchange.responseHeaders.add("Set-Cookie", "session=$token; Max-Age=$maxAgeSeconds; Path=/")
            exchange.respond(200, JsonObject(platform + ("url" to JsonPrimitive(platformUrl))).toString())
        } else {
            exchange.respond(401, """{"error":"invalid_credentials","legacy":{"reason":"credentials","message":"Wrong username or password."}}""")
        }
    }

    private fun HttpExchange.respond(status: Int, body: String) {
        responseHeaders.add("Content-Type", "application/json")
        val bytes = body.toByteArray()
        sendResponseHeaders(status, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
