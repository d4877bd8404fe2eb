/*
 * Renders the FAQ bottom-sheet content from a list of sections that FaqViewModel exposes as state,
 * with a fixed header block above the sections and a footer of links below them. User actions go
 * back to the view model: toggling a section calls onItemStateChanged, and links inside a section
 * go to handleLinkListener. The view model answers through its effect flow, and OnScanInvoked is
 * forwarded to the caller's onScanInvoked. One shared LazyListState is driven by two effects: it
 * returns to the top when the sheet collapses, and it scrolls to section 5 when that section is
 * expanded.
 */
package de.vallador.app.ui.login

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import de.vallador.app.R
import de.vallador.app.ui.login.faq.FaqViewModel
import de.vallador.app.ui.login.faq.OnScanInvoked
import de.vallador.app.ui.login.faq.model.SectionKey
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import dev.jeziellago.compose.markdowntext.MarkdownText
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Composable showing the FAQ content of the login bottom sheet.
 *
 * @param faqViewModel view model of faq content
 * @param bottomSheetIsExpanded is sheet expanded
 * @param openUri open uri action
 * @param onScanInvoked action invoked when a scan is requested
 */
@Composable
fun FaqContent(
    faqViewModel: FaqViewModel,
    bottomSheetIsExpanded: Boolean,
    openUri: (String) -> Unit,
    onScanInvoked: () -> Unit,
) {
    // This is the single scroll state for the LazyColumn below, and both scroll effects move it,
    // so they act on the list the user actually sees.
    val faqManagementListState: LazyListState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    // Reading faqState.value during composition recomposes the list whenever the view model emits
    // a new section list.
    val faqState = faqViewModel.faqState.collectAsState()

    // Keyed on Unit, this collector starts once and lives as long as the composable. Any effect
    // other than OnScanInvoked is ignored.
    LaunchedEffect(Unit) {
        faqViewModel.effect.collect { effect ->
            if (effect == OnScanInvoked) {
                onScanInvoked()
            }
        }
    }

    // The effect restarts each time bottomSheetIsExpanded changes but acts only on false.
    // Resetting to item 0 means the sheet always reopens at the header rather than where the user
    // left it.
    LaunchedEffect(bottomSheetIsExpanded) {
        if (!bottomSheetIsExpanded ) {
            // The scroll runs in the composable's scope rather than the effect's own, so a quick
            // re-expand that restarts the effect does not cancel it.
            coroutineScope.launch {
                faqManagementListState.scrollToItem(0)
            }
        }
    }

    // When section 5 is expanded, scroll it into view after a short delay
    LaunchedEffect(faqState.value) {
        // The effect is keyed on the whole list, so any section toggle reruns it. It does nothing
        // when section 5 is absent or collapsed.
        faqState.value.find { it.key == SectionKey.SECTION_5.key }?.let { section ->
            if (section.isCollapsed.not()) {
                coroutineScope.launch {
                    // The index is looked up again from faqState.value after the delay. If the
                    // list changed meanwhile, the current position is used, and an index of -1
                    // skips the scroll.
                    delay(300)
                    // Example: if section 5 sits at list index 4, the LazyColumn target is item 5,
                    // because item 0 is the header block.
                    faqState.value.indexOfFirst { it.key == SectionKey.SECTION_5.key }.takeIf { it != -1 }
                        ?.let { nextItemIndex ->
                            // +1 skips the header item
                            faqManagementListState.scrollToItem(nextItemIndex + 1)
                        }
                }
            }
        }
    }

    // The sheet fills 95% of the available height, and only its top corners are rounded.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.95f)
            .background(
                color = AppTheme.colors.surface,
                shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
            )
            .padding(start = 32.dp, top = 6.dp, end = 32.dp)
    ) {
        // A 40×4 dp rounded bar, centred above the scrolling content, that stays fixed while the
        // list scrolls.
        Divider(
            modifier = Modifier
                .size(width = 40.dp, height = 4.dp)
                .align(Alignment.CenterHorizontally)
                .background(
                    color = AppTheme.colors.primary6,
                    shape = RoundedCornerShape(50.dp)
                )
        )

        // The lazy items are ordered as one header item, then one item per section, then one
        // footer item. The +1 offset in the section 5 scroll depends on the header being exactly
        // one item.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = faqManagementListState
        ) {
            // Title, markdown intro and spacer together form a single lazy item, so they scroll
            // and count as one index.
            item {
                Text(
                    text = stringResource(id = R.string.faq_header_title_label),
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.h3,
                    color = AppTheme.colors.primary3,
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 10.dp, bottom = 32.dp)
                        .height(24.dp)
                        .semantics(mergeDescendants = false) {
                            testTag =
                                CBAccessibilityIdentifiers.PlatformSelection.FaqScreen.TITLE.fullIdentifier
                        }
                )

                MarkdownText(
                    markdown = stringResource(id = R.string.faq_header_text),
                    modifier = Modifier
                        .semantics(mergeDescendants = false) {
                            testTag =
                                CBAccessibilityIdentifiers.PlatformSelection.FaqScreen.HEADER.fullIdentifier
                        },
                    style = AppTheme.typography.body.copy(color = AppTheme.colors.background1)
                )
                Spacer(modifier = Modifier.height(12.dp))
            }
            // Each row is keyed to its section by faqItem.key for toggling. Link clicks inside the
            // section content go to the view model, not to openUri.
            items(faqState.value) { faqItem ->
                Spacer(modifier = Modifier.height(6.dp))
                FaqItem(
                    header = stringResource(id = faqItem.titleResId),
                    content = faqItem.content,
                    isItemCollapsed = faqItem.isCollapsed,
                    onToggleCollapsed = { faqViewModel.onItemStateChanged(faqItem.key) },
                    onScanImage = { link -> faqViewModel.handleLinkListener(link) }
                )
                Spacer(modifier = Modifier.height(6.dp))
            }
            item {
                // The footer format string receives the contact placeholder resource as its
                // argument.
                val footerText = stringResource(
                    id = R.string.faq_footer_text,
                    stringResource(id = R.string.url_contact_placeholder)
                )
                // Unlike links in the sections, footer links are passed straight to the caller's
                // openUri.
                MarkdownText(
                    markdown = footerText,
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .semantics(mergeDescendants = false) {
                            testTag =
                                CBAccessibilityIdentifiers.PlatformSelection.FaqScreen.FOOTER.fullIdentifier
                        },
                    linkColor = AppTheme.colors.primary,
                    onLinkClicked = openUri,
                    style = AppTheme.typography.body.copy(color = AppTheme.colors.primary3)
                )

                // All three legal URLs are formatted from resources with the same "portal.example"
                // argument. They are resolved while the footer composes, so the click handlers
                // capture finished strings.
                val legalNoticeUrl =
                    stringResource(id = R.string.legal_notice_url, "portal.example")
                val privacyUrl =
                    stringResource(id = R.string.privacy_url, "portal.example")
                val termsOfUseUrl =
                    stringResource(id = R.string.terms_of_use_url, "portal.example")

                // The legal notice, privacy and terms entries are identical underlined texts that
                // differ only in label, top padding and the URL they open.
                Text(
                    text = stringResource(id = R.string.lbl_legal_notice),
                    textDecoration = TextDecoration.Underline,
                    color = AppTheme.colors.primary,
                    modifier = Modifier
                        .padding(top = 32.dp)
                        .clickable { openUri(legalNoticeUrl) }
                )
                Text(
                    text = stringResource(id = R.string.settings_privacy_text),
                    textDecoration = TextDecoration.Underline,
                    color = AppTheme.colors.primary,
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .clickable { openUri(privacyUrl) }
                )
                Text(
                    text = stringResource(id = R.string.settings_terms_text),
                    textDecoration = TextDecoration.Underline,
                    color = AppTheme.colors.primary,
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .clickable {
                            openUri(termsOfUseUrl)
                        }
                )
                // This bottom spacing keeps the last link from sitting flush against the sheet
                // edge when the list is scrolled to its end.
                Spacer(modifier = Modifier.height(32.dp))
            }
        }
    }
}
