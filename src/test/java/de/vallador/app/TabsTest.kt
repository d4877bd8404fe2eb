/*
 * Bottom-tab tests: each tab loads its platform page and is marked selected, a repeated tap
 * rebuilds the page without deep-link parameters, a language dialog follows the platform's
 * languages, and deep links open their tabs.
 */
package de.vallador.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.General.MenuItems
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test

class TabsTest : AppTest() {
    @Test
    fun eachTabShowsItsPageAndIsHighlighted() {
        loggedIn()
        val url = standIn.url
        rule.onNodeWithText("Benefits").assertIsDisplayed()
        // Home and Nearby both load the bare platform url.
        listOf(
            MenuItems.NEARBY_BUTTON to url,
            MenuItems.CATEGORIES_BUTTON to "$url/categories",
            MenuItems.BOOKMARKS_BUTTON to "$url/bookmark",
            MenuItems.SEARCH_BUTTON to "$url/search",
            MenuItems.HOME_BUTTON to url,
        ).forEach { (item, page) ->
            tab(item).performClick()
            tab(item).assertIsSelected()
            assertEquals(page, page().lastLoadedUrl)
        }
    }

    @Test
    fun tappingATabAgainReloadsItsPageFromTheStart() {
        loggedIn("cbenefat://search/?query=shoes")
        // The query of the search deep link is passed on to the search page.
        assertEquals("${standIn.url}/search?query=shoes", page().lastLoadedUrl)
        val search = webViews().single()
        tab(MenuItems.SEARCH_BUTTON).performClick()
        assertEquals("${standIn.url}/search", page().lastLoadedUrl)
        // A new WebView instance shows that the reload replaced the view rather than navigating
        // the old one.
        assertNotSame(search, webViews().single())
        listOf(MenuItems.BOOKMARKS_BUTTON, MenuItems.HOME_BUTTON).forEach { item ->
            tab(item).performClick()
            val page = webViews().single()
            tab(item).performClick()
            assertNotSame(page, webViews().single())
        }
    }

    @Test
    fun languageDialogListsThePlatformsLanguagesWhenTheDevicesIsMissing() {
        // de and fr leave out en, the language the other pages request, so the dialog lists the
        // two offered languages.
        loggedIn(platform = """{"name":"Verein","languages":["de","fr"]}""")
        rule.onNodeWithText("Language not available").assertIsDisplayed()
        rule.onNodeWithText("German").assertIsDisplayed()
        rule.onNodeWithText("French").assertIsDisplayed()
    }

    @Test
    fun noLanguageDialogForAnEmptyList() {
        loggedIn(platform = """{"name":"Verein","languages":[]}""")
        rule.onNodeWithText("Language not available").assertDoesNotExist()
    }

    @Test
    fun deepLinksOpenTheirScreens() {
        loggedIn()
        val url = standIn.url
        // A category id becomes a path segment, so categoryId=7 loads categories/7; the settings
        // link keeps Home selected and shows settings instead of a page.
        listOf(
            Triple("cbenefat://go/nearby", MenuItems.NEARBY_BUTTON, url),
            Triple("cbenefat://go/bookmarks", MenuItems.BOOKMARKS_BUTTON, "$url/bookmark"),
            Triple("cbenefat://search/?query=X", MenuItems.SEARCH_BUTTON, "$url/search?query=X"),
            Triple("cbenefat://open-category/?categoryId=7", MenuItems.CATEGORIES_BUTTON, "$url/categories/7"),
            Triple("cbenefat://go/settings", MenuItems.HOME_BUTTON, null),
        ).forEach { (link, item, page) ->
            scenario.close()
            start(link)
            tab(item).assertIsSelected()
            if (page != null) assertEquals(page, page().lastLoadedUrl) else rule.onNodeWithText("My data").assertIsDisplayed()
        }
    }
}
