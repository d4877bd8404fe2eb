/*
 * Collects small UI helpers: accessibility identifier paths built from nested class names,
 * language checks and URL additions based on the device's primary language, an sp conversion that
 * ignores font scale, and the bridges screens use to fetch objects from Koin and to keep view
 * models in the nearest store. rememberViewModel wraps a Koin lookup in a saved-state view model
 * factory, so one instance is created per store and class.
 */
package de.vallador.app.ui.utils

import android.content.Context
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSavedStateRegistryOwner
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import java.util.Locale
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/** Test tags: each identifier's [fullIdentifier] is its dotted path below this object. */
object CBAccessibilityIdentifiers {
    /**
     * Implemented by the enums below, whose built-in name property supplies name.
     */
    interface Identifier {
        val name: String
        /**
         * For FaqScreen.TITLE the class name ends in
         * CBAccessibilityIdentifiers$PlatformSelection$FaqScreen, which gives
         * "PlatformSelection.FaqScreen.TITLE".
         */
        val fullIdentifier: String
            get() = javaClass.name.substringAfter("CBAccessibilityIdentifiers$").replace('$', '.') + ".$name"
    }

    object General {
        enum class MenuItems : Identifier { HOME_BUTTON, NEARBY_BUTTON, CATEGORIES_BUTTON, BOOKMARKS_BUTTON, SEARCH_BUTTON }
    }

    object PlatformSelection {
        enum class FaqScreen : Identifier { TITLE, HEADER, FOOTER }
    }
}

/**
 * Uses the language of the primary locale only, so en-GB and en-US both give "en".
 */
private val Context.languageCode: String get() = resources.configuration.locales[0].language

/**
 * Matches on language alone, so "de-AT" in the list counts as supported on a de-DE device.
 */
fun Context.isCurrentLanguageIsSupportedByPlatform(languages: List<String>) =
    languages.any { Locale.forLanguageTag(it).language == languageCode }

/** The size in sp with the user's font scale taken out. */
@Composable
fun Int.scaledSp(): TextUnit = (this / LocalDensity.current.fontScale).sp

/** Adds the device's language to the url; called as `url.appendLanguageCode(context)` or `appendLanguageCode(url, context)`. */
val appendLanguageCode: String.(Context) -> String = { context ->
    this + (if (contains('?')) "&" else "?") + "lang=" + context.languageCode
}

// Resolves an instance from the root Koin scope, lazily on first access.
internal inline fun <reified T : Any> getKoinInstance(): T =
    object : KoinComponent {
        // inject() is lazy, but reading value straight away resolves the instance during this
        // call.
        val value: T by inject()
    }.value

// Obtains the view model from the current ViewModelStoreOwner, creating it with the given factory function.
@Composable
inline fun <reified VM : ViewModel> rememberViewModel(noinline create: () -> VM): VM {
    // Throws IllegalStateException when composed without a ViewModelStoreOwner or
    // SavedStateRegistryOwner in scope.
    val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current)
    val savedStateRegistryOwner = checkNotNull(LocalSavedStateRegistryOwner.current)
    // The empty Bundle means no default arguments are seeded into the SavedStateHandle, and the
    // handle is not passed on to the created view model.
    val viewModelFactory = object : AbstractSavedStateViewModelFactory(savedStateRegistryOwner, Bundle()) {
        // The cast holds because ViewModelProvider is asked below only for VM's class, which is
        // the type the lambda returns.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
            create() as T
    }
    // Both view models come from the same store, keyed by class, so the factory and its Koin
    // lookup run only when the store has no instance yet. Later recompositions get the stored one
    // back.
    return ViewModelProvider(viewModelStoreOwner, viewModelFactory)[VM::class.java]
}
