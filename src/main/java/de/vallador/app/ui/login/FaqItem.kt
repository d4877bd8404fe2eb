/*
 * Draws one collapsible FAQ entry: a bold clickable title and, only while expanded, its text
 * rendered as Markdown. The caller owns the collapse state and flips it through onToggleCollapsed.
 * A link tapped in the text is passed to onScanImage as its target string.
 */
package de.vallador.app.ui.login

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.vallador.app.ui.theme.AppTheme
import dev.jeziellago.compose.markdowntext.MarkdownText

/** A FAQ section: its title toggles the text below it. */
@Composable
fun FaqItem(header: String, content: Int, isItemCollapsed: Boolean, onToggleCollapsed: () -> Unit, onScanImage: (String) -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        Text(
            text = header,
            modifier = Modifier.fillMaxWidth().clickable(onClick = onToggleCollapsed),
            style = AppTheme.typography.body.copy(fontWeight = FontWeight.Bold),
            color = AppTheme.colors.primary3,
        )
        // A collapsed item composes no Markdown, so its text resource is read only while the item
        // is expanded.
        if (!isItemCollapsed) {
            // content is a string resource id, not the text itself. It is resolved here in the
            // current locale.
            MarkdownText(
                markdown = stringResource(content),
                modifier = Modifier.padding(top = 6.dp),
                style = AppTheme.typography.body.copy(color = AppTheme.colors.background1),
                linkColor = AppTheme.colors.primary,
                onLinkClicked = onScanImage,
            )
        }
    }
}
