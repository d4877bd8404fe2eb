/*
 * Shows an alert dialog with a caller-supplied title, body text and divider heading, then lists
 * each available language code as its localized display name and marks the current one with a
 * check. The buttons only invoke callbacks; no selection is kept here.
 */
package de.vallador.app.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.vallador.app.ui.theme.AppTheme
import java.util.Locale

/** Tells that the device's language is not offered and lists, by name, the languages that are. */
@Composable
fun LanguageSelectionDialog(
    titleText: String,
    textText: String,
    titleDivider: String,
    currentLanguageCode: String?,
    availableLanguages: List<String>,
    onDismiss: () -> Unit,
    onCancelClick: () -> Unit,
    onOkClick: () -> Unit,
) = AlertDialog(
    onDismissRequest = onDismiss,
    title = { Text(titleText) },
    text = {
        Column {
            Text(textText)
            Text(titleDivider, style = AppTheme.typography.h3)
            availableLanguages.forEach { code ->
                val name = Locale.forLanguageTag(code).displayName
                // The codes are compared as exact strings, so "de-DE" does not match a current
                // code of "de".
                Text(if (code == currentLanguageCode) "✓ $name" else name)
            }
        }
    },
    confirmButton = { TextButton(onClick = onOkClick) { Text(stringResource(android.R.string.ok)) } },
    dismissButton = { TextButton(onClick = onCancelClick) { Text(stringResource(android.R.string.cancel)) } },
)
