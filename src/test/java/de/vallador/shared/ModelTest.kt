/*
 * Plain JVM tests of login error decoding and of the header, country and domain helpers.
 */
package de.vallador.shared

import de.vallador.app.utils.Constants
import de.vallador.shared.config.Country
import de.vallador.shared.data.network.login.LegacyError
import de.vallador.shared.data.network.login.LoginError
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class ModelTest {
    @Test
    fun loginErrorDecodesWithAndWithoutLegacyWhichNeedsBothFields() {
        val legacy = """{"error":"e","legacy":{"reason":"r","message":"m"}}"""
        assertEquals(LoginError("e", LegacyError("r", "m")), Json.decodeFromString<LoginError>(legacy))
        assertEquals(LoginError("e"), Json.decodeFromString<LoginError>("""{"error":"e"}"""))
        // A LegacyError without a message fails, since both of its fields are required.
        assertThrows(SerializationException::class.java) { Json.decodeFromString<LegacyError>("""{"reason":"r"}""") }
    }

    @Test
    fun constantsGiveTheHeadersCountryAndDomain() {
        // These header values equal the ones SettingsTest expects the web views to send.
        assertEquals(mapOf("x-requested-with" to "Android/at.vallador.app", "x-app-version" to "3.0.5"), Constants.getAdditionalHeaders())
        // The version must lead the string, so a prefix such as AT gives null.
        assertNull("AT 3.0.5".getCBHeaderAppVersionFormat())
        assertTrue(Constants.getConfigCountry() is Country.AT)
        // A host with three labels drops the first and keeps a leading dot; a single label stays
        // unchanged.
        assertEquals(".example.com", Constants.extractDomain("shop.example.com"))
        assertEquals("localhost", Constants.extractDomain("localhost"))
    }
}
