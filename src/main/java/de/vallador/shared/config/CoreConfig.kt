/*
 * Configuration tree: a variant bundles the API token, the country with its association domains,
 * and a DEV or LIVE build.
 */
package de.vallador.shared.config

class CoreConfig(val variant: Variant)

class Variant(
    val apiConfig: ApiConfig,
    val country: Country,
    val buildVariant: BuildVariant,
)

class ApiConfig(val xRequestedWithValue: String)

enum class BuildVariant { DEV, LIVE }

sealed class Country(val associationDomains: List<String>) {
    class AT(val xRequestedWithValue: String) : Country(listOf("verein.at"))
}
