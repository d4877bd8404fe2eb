/*
 * Shows diagnostic information as plain lines of text: the configured build variant, the class
 * name of the country object, and every additional header with its value.
 */
package de.vallador.app.ui.settings.developer

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.utils.getKoinInstance
import de.vallador.app.utils.Constants
import de.vallador.shared.config.CoreConfig

/** The build variant, the country and the headers that each page request carries. */
object DeveloperOptionsRoute : BaseRoute() {
    @Composable
    override fun Content(backStackEntry: NavBackStackEntry, navController: NavHostController) {
        // Reads the single CoreConfig from Koin on each composition, so it shows exactly what the
        // module built at startup.
        val variant = getKoinInstance<CoreConfig>().variant
        Column(Modifier.padding(16.dp)) {
            Text("Build variant: ${variant.buildVariant}")
            // Only the class name of the country object is printed, not its contents.
            Text("Country: ${variant.country.javaClass.simpleName}")
            // Header values are printed in full, one line per map entry.
            Constants.getAdditionalHeaders().forEach { (name, value) -> Text("$name: $value") }
        }
    }
}
