/*
 * UI tests of the FAQ screen reached from the signed-out start. They check its sections, expanding
 * and collapsing, the footer links handed to the system as VIEW intents, and that section 5
 * scrolls up and its scan link closes the sheet.
 */
package de.vallador.app

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performFirstLinkClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import de.vallador.app.ui.login.faq.model.SectionKey
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.PlatformSelection.FaqScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class FaqTest : AppTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The FAQ's scrollable list, used to bring off-screen nodes into composition before they are
     * touched.
     */
    private val list get() = rule.onNode(hasScrollToNodeAction())

    private fun openFaq() {
        start()
        rule.onNodeWithText("FAQ").performClick()
    }

    private fun assertOpened(uri: String) {
        // Takes the next started activity off Robolectric's queue, so each call checks exactly one
        // launch.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to uri, intent.action to intent.dataString)
    }

    @Test
    fun faqShowsItsSectionsAndOpensTheFooterLinksWithTheSystem() {
        openFaq()
        rule.onNodeWithTag(FaqScreen.TITLE.fullIdentifier).assertIsDisplayed()
        rule.onNodeWithTag(FaqScreen.HEADER.fullIdentifier).assertIsDisplayed()
        // Scrolling to each title fails if any section is missing from the list.
        SectionKey.entries.forEach { list.performScrollToNode(hasText(app.getString(it.titleResId))) }
        val section1 = app.getString(SectionKey.SECTION_1.contentResId)
        list.performScrollToNode(hasText(app.getString(SectionKey.SECTION_1.titleResId)))
        // The first tap expands section 1 and shows its text; the second collapses it again.
        repeat(2) {
            rule.onNodeWithText(app.getString(SectionKey.SECTION_1.titleResId)).performClick()
            if (it == 0) rule.onNodeWithText(section1).assertIsDisplayed() else rule.onNodeWithText(section1).assertDoesNotExist()
        }
        // Scrolling to the last link brings the footer into view before its first link, the mail
        // address, is tapped.
        list.performScrollToNode(hasText("Terms of use"))
        rule.onNodeWithTag(FaqScreen.FOOTER.fullIdentifier).performFirstLinkClick()
        assertOpened("mailto:support@portal.example")
        listOf("Legal notice" to "imprint", "Privacy policy" to "privacy", "Terms of use" to "terms").forEach { (link, page) ->
            rule.onNodeWithText(link).performClick()
            assertOpened("https://portal.example/meta/$page")
        }
    }

    @Test
    fun sectionFiveScrollsIntoViewAndItsScanLinkClosesTheSheet() {
        openFaq()
        val title = app.getString(SectionKey.SECTION_5.titleResId)
        list.performScrollToNode(hasText(title))
        val before = rule.onNodeWithText(title).getBoundsInRoot().top
        rule.onNodeWithText(title).performClick()
        // 400 ms of main clock lets the scroll animation run, so the title's top must end smaller
        // than before.
        rule.mainClock.advanceTimeBy(400)
        assertTrue(rule.onNodeWithText(title).getBoundsInRoot().top < before)
        // Tapping the scan link must dismiss the FAQ sheet, leaving no title node.
        rule.onNodeWithText("Yes: scan the QR code of your platform.").performFirstLinkClick()
        rule.onNodeWithTag(FaqScreen.TITLE.fullIdentifier).assertDoesNotExist()
    }
}
