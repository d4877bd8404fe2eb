/*
 * Passes the nullable username, password and platform straight to the user repository's login and
 * returns whatever that suspend call returns, adding no checks.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.data.repository.UserRepository

class AuthorizationUsecase(
    private val userRepository: UserRepository
) {
    suspend operator fun invoke(
        username: String?,
        password: String?,
        platformData: PlatformData?
    ) = userRepository.login(
        username = username,
        password = password,
        platformData = platformData
    )
}
