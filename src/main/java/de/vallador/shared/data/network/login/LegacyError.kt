/*
 * Serializable error payload holding a required reason and message.
 */
package de.vallador.shared.data.network.login

import kotlinx.serialization.Serializable

@Serializable
data class LegacyError(
    val reason: String,
    val message: String
)
