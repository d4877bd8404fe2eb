/*
 * Declares the Koin dependency graph and starts it when the process's Application is created. The
 * configuration and both repositories are single instances, so any state they hold is shared by
 * every consumer. Use cases and view models are factories, built anew on each lookup. Screens
 * fetch everything through getKoinInstance, so a type a screen asks for must be declared here or
 * the lookup fails at runtime.
 */
package de.vallador.app

import android.app.Application
import de.vallador.app.ui.login.faq.FaqViewModel
import de.vallador.app.utils.Constants
import de.vallador.shared.config.ApiConfig
import de.vallador.shared.config.BuildVariant
import de.vallador.shared.config.CoreConfig
import de.vallador.shared.config.Variant
import de.vallador.shared.data.repository.FeatureTogglesRepository
import de.vallador.shared.data.repository.UserRepository
import de.vallador.shared.domain.AuthorizationUsecase
import de.vallador.shared.domain.GetCookieUsecase
import de.vallador.shared.domain.GetDummyErrorPageStateUseCase
import de.vallador.shared.domain.GetSelectedPlatformUsecase
import de.vallador.shared.domain.IsLoginUsecase
import de.vallador.shared.domain.LogoutUsecase
import de.vallador.shared.domain.SetDummyErrorPageStateUseCase
import de.vallador.shared.domain.VerifyCookieExpirationUsecase
import de.vallador.shared.ui.home.HomeViewModel
import de.vallador.shared.ui.home.HomeViewModelImp
import de.vallador.shared.ui.settings.SettingsViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.bind
import org.koin.dsl.module

val appModule = module {
    // One configuration for the whole process. It is built from the app's requested-with header
    // value, the configured country and the DEV build variant, and the developer options screen
    // shows these values.
    single { CoreConfig(Variant(ApiConfig(Constants.X_REQUESTED_WITH_VALUE), Constants.getConfigCountry(), BuildVariant.DEV)) }
    // Singles are created on first lookup and then reused, so each later consumer receives the
    // same repository instance.
    singleOf(::UserRepository)
    singleOf(::FeatureTogglesRepository)
    factoryOf(::AuthorizationUsecase)
    factoryOf(::GetCookieUsecase)
    factoryOf(::GetSelectedPlatformUsecase)
    factoryOf(::IsLoginUsecase)
    factoryOf(::LogoutUsecase)
    factoryOf(::VerifyCookieExpirationUsecase)
    factoryOf(::GetDummyErrorPageStateUseCase)
    factoryOf(::SetDummyErrorPageStateUseCase)
    // View models are factories: each ViewModelStore keeps and clears its own.
    factoryOf(::HomeViewModelImp) bind HomeViewModel::class
    factoryOf(::SettingsViewModel)
    factoryOf(::FaqViewModel)
}

class App : Application() {
    /**
     * startKoin has to finish before any activity composes, because screens resolve their
     * dependencies from the global context while composing.
     */
    override fun onCreate() {
        super.onCreate()
        // Robolectric makes an Application per test in one process: Koin starts once.
        if (GlobalContext.getOrNull() == null) startKoin { modules(appModule) }
    }
}
