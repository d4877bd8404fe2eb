/*
 * Serializable login error; legacy defaults to null when the input omits it.
 */
package de.vallador.shared.data.network.login

import kotlinx.serialization.Serializable

@Serializable
data class LoginError(
    val error: String,
    val legacy: LegacyError? = null
)
