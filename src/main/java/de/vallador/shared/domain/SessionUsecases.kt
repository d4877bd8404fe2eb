/*
 * Thin use cases over the two repositories: each forwards one read or action, so view models
 * depend on these rather than on the repositories. IsLoginUsecase maps the cookie flow to true
 * while a session exists.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.repository.FeatureTogglesRepository
import de.vallador.shared.data.repository.UserRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GetCookieUsecase(private val userRepository: UserRepository) {
    operator fun invoke(): Flow<String?> = userRepository.cookie
}

class GetSelectedPlatformUsecase(private val userRepository: UserRepository) {
    operator fun invoke() = userRepository.selectedPlatform
}

class IsLoginUsecase(private val userRepository: UserRepository) {
    operator fun invoke() = userRepository.cookie.map { it != null }
}

class LogoutUsecase(private val userRepository: UserRepository) {
    suspend operator fun invoke() = userRepository.logout()
}

/**
 * This is suspend only in its signature; the expiry check runs synchronously on the caller's
 * thread.
 */
class VerifyCookieExpirationUsecase(private val userRepository: UserRepository) {
    suspend operator fun invoke() = userRepository.verifyCookieExpiration()
}

class GetDummyErrorPageStateUseCase(private val featureTogglesRepository: FeatureTogglesRepository) {
    operator fun invoke(): Flow<Boolean> = featureTogglesRepository.dummyErrorPage
}

/**
 * Collectors of GetDummyErrorPageStateUseCase see a new value only when it differs, as StateFlow
 * skips equal values.
 */
class SetDummyErrorPageStateUseCase(private val featureTogglesRepository: FeatureTogglesRepository) {
    operator fun invoke(enabled: Boolean) {
        featureTogglesRepository.dummyErrorPage.value = enabled
    }
}
