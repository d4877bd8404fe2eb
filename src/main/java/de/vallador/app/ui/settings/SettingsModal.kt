/*
 * Shows the settings screen in a full-height modal bottom sheet. Tapping a legal or data link
 * swaps the settings list for a web view inside the same sheet. One Triple state holds whether the
 * web view is shown, its title and its URL: the settings callbacks fill it, and the web view's
 * dismiss resets it. Each mode has its own sheet state, so drag behaviour changes with the
 * content. Logout goes to the view model, and feature toggles and developer options go through the
 * nav controller.
 */
package de.vallador.app.ui.settings

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import de.vallador.app.R
import de.vallador.app.ui.settings.developer.DeveloperOptionsRoute
import de.vallador.app.ui.settings.featurestoggles.FeatureTogglesRoute
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.appendLanguageCode
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.shared.ui.settings.SettingsContract
import de.vallador.shared.ui.settings.SettingsViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsModal(
  navController: NavHostController?,
  onDismiss: () -> Unit,
) {
  // The view model instance is resolved from Koin.
  val viewModel: SettingsViewModel = rememberViewModel {
    // The anonymous KoinComponent exists only to use the inject delegate; reading value right away
    // resolves the injection here.
    object : KoinComponent {
      val value: SettingsViewModel by inject()
    }.value
  }
  val context = LocalContext.current
  // Collecting the view state recomposes the sheet whenever it changes.
  val state by viewModel.viewState.collectAsState()
  // First is the web view visibility, second its title, third its URL; a missing URL becomes an
  // empty string.
  var showWebViewModal by remember { mutableStateOf(Triple(false, "", "")) }
  val modalSettingsState = rememberModalBottomSheetState(
    skipPartiallyExpanded = true, confirmValueChange = { true },
  )
  // Rejecting every state change keeps the web view sheet from being swiped closed, so leaving it
  // goes through WebViewModal's dismiss.
  val modalPdfViewerState = rememberModalBottomSheetState(
    skipPartiallyExpanded = true, confirmValueChange = { false },
  )

  ModalBottomSheet(
    onDismissRequest = onDismiss,
    modifier = Modifier.fillMaxHeight(),
    sheetState = if (showWebViewModal.first) modalPdfViewerState else modalSettingsState,
    containerColor = AppTheme.colors.background,
    dragHandle = { if (!showWebViewModal.first) BottomSheetDefaults.DragHandle() },
  ) {
    if (!showWebViewModal.first) {
      // Each link callback uses the same settings title and appends the language code to the URL
      // from the current state; the navigation callbacks do nothing when navController is null.
      SettingsScreen(
        state,
        onMyDataClick = {
          showWebViewModal = Triple(
            true,
            context.getString(R.string.navigation_item_settings),
            state.myDataUrl?.let { url ->
              appendLanguageCode(url, context)
            } ?: "",
          )
        },
        onTermsOfUseClick = {
          showWebViewModal = Triple(
            true,
            context.getString(R.string.navigation_item_settings),
            state.termsOfUseUrl?.let { url ->
              appendLanguageCode(url, context)
            } ?: "",
          )
        },
        onPrivacyPolicyClick = {
          showWebViewModal = Triple(
            true,
            context.getString(R.string.navigation_item_settings),
            state.privacyUrl?.let { url ->
              appendLanguageCode(url, context)
            } ?: "",
          )
        },
        onLegalNoticeClick = {
          showWebViewModal = Triple(
            true,
            context.getString(R.string.navigation_item_settings),
            state.legalNoticeUrl?.let { url ->
              appendLanguageCode(url, context)
            } ?: "",
          )
        },
        onFeatureTogglesClick = { navController?.navigate(FeatureTogglesRoute.route) },
        onDeveloperOptionsClick = { navController?.navigate(DeveloperOptionsRoute.route) },
        onLogoutClick = { viewModel.setEvent(SettingsContract.Event.Logout) },
      )
    } else {
      // The URL is passed before the title, the reverse of their Triple order; dismissing resets
      // the triple, which brings back the settings list in the same sheet.
      WebViewModal(
        navController,
        showWebViewModal.third,
        showWebViewModal.second,
        onDismiss = remember { { showWebViewModal = Triple(false, "", "") } },
      )
    }
  }
}
