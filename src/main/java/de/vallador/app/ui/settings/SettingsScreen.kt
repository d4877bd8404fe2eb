/*
 * Lays out the settings sheet's rows as clickable, full-width labels, each wired to a caller
 * callback in a fixed order that ends with logout. The file also provides the titled web-page
 * panel used for pages opened from those rows. All seven rows always show, whatever the state
 * holds.
 */
package de.vallador.app.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import de.vallador.app.R
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.webcontent.WebContent
import de.vallador.shared.ui.settings.SettingsContract

/** The settings list: one row each. */
@Composable
fun SettingsScreen(
    state: SettingsContract.State,
    onMyDataClick: () -> Unit,
    onTermsOfUseClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit,
    onLegalNoticeClick: () -> Unit,
    onFeatureTogglesClick: () -> Unit,
    onDeveloperOptionsClick: () -> Unit,
    onLogoutClick: () -> Unit,
) {
    Column(Modifier.fillMaxWidth()) {
        SettingsRow(R.string.settings_personal_info_label, onMyDataClick)
        SettingsRow(R.string.settings_terms_text, onTermsOfUseClick)
        SettingsRow(R.string.settings_privacy_text, onPrivacyPolicyClick)
        SettingsRow(R.string.lbl_legal_notice, onLegalNoticeClick)
        SettingsRow(R.string.settings_feature_toggles, onFeatureTogglesClick)
        SettingsRow(R.string.settings_developer_options, onDeveloperOptionsClick)
        SettingsRow(R.string.settings_logout, onLogoutClick)
    }
}

/**
 * clickable comes before padding, so the 16dp padding is part of the touch area.
 */
@Composable
private fun SettingsRow(label: Int, onClick: () -> Unit) = Text(
    stringResource(label),
    Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp),
    color = AppTheme.colors.primary3,
    style = AppTheme.typography.body,
)

/** A page inside the settings sheet: its title, a close button and the page (the cookies are set by then). */
@Composable
fun WebViewModal(navController: NavHostController?, url: String, title: String, onDismiss: () -> Unit) {
    Column {
        Text(title, Modifier.padding(16.dp), style = AppTheme.typography.h3)
        // The close button only calls onDismiss; the caller decides what closing does.
        TextButton(onClick = onDismiss) { Text(stringResource(R.string.close)) }
        // The empty list means WebContent sets no cookies here. It only loads the url with the
        // additional headers.
        WebContent(url, emptyList())
    }
}
