// Stand-in for the compose-markdown library (not served here): renders **bold** and [links](url),
// the links in linkColor and clickable, the rest as plain text.
package dev.jeziellago.compose.markdowntext

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle

private val markup = Regex("""\*\*(.+?)\*\*|\[(.+?)]\((.+?)\)""")

@Composable
fun MarkdownText(
    markdown: String,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyle.Default,
    linkColor: Color = Color.Blue,
    onLinkClicked: ((String) -> Unit)? = null,
) {
    val text = buildAnnotatedString {
        var last = 0
        markup.findAll(markdown).forEach { match ->
            append(markdown.substring(last, match.range.first))
            val (bold, label, url) = match.destructured
            if (bold.isNotEmpty()) {
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(bold) }
            } else {
                withLink(LinkAnnotation.Clickable(url, TextLinkStyles(SpanStyle(color = linkColor))) { onLinkClicked?.invoke(url) }) {
                    append(label)
                }
            }
            last = match.range.last + 1
        }
        append(markdown.substring(last))
    }
    // Drawn as a Compose Text, so labels and links are semantics nodes; the compose-markdown
    // library instead renders into an Android TextView inside an AndroidView.
    Text(text, modifier, style = style)
}
