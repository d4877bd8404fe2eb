/*
 * Shows a switch bound to the dummy error page flag. One use case supplies the flag as a flow and
 * another writes it. The home tab shows a placeholder text instead of its page while its state's
 * dummyErrorPage is set.
 */
package de.vallador.app.ui.settings.featurestoggles

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.vallador.app.R
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.utils.getKoinInstance
import de.vallador.shared.domain.GetDummyErrorPageStateUseCase
import de.vallador.shared.domain.SetDummyErrorPageStateUseCase

/** Switches for features under test: the dummy error page. */
object FeatureTogglesRoute : BaseRoute() {
    @Composable
    override fun Content(backStackEntry: NavBackStackEntry, navController: NavHostController) {
        // The flow is created once by remember, not again on each recomposition. Until it emits,
        // collectAsState reports false.
        val dummyErrorPage by remember { getKoinInstance<GetDummyErrorPageStateUseCase>()() }.collectAsState(false)
        val setDummyErrorPage = remember { getKoinInstance<SetDummyErrorPageStateUseCase>() }
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.feature_toggle_dummy_error_page), Modifier.weight(1f))
            // The switch shows only what the flow emits, so it moves when the written value comes
            // back, not on the tap itself.
            Switch(checked = dummyErrorPage, onCheckedChange = { setDummyErrorPage(it) })
        }
    }
}
