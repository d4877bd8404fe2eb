/*
 * Holds the FAQ sections as a state flow of collapse flags, plus a buffered channel of one-shot
 * scan requests. Toggling a key flips that one section. The link handler emits a scan request only
 * for the scan link.
 */
package de.vallador.app.ui.login.faq

import androidx.lifecycle.ViewModel
import de.vallador.app.ui.login.faq.model.SectionKey
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

/** The link in section 5's text that asks for the QR code scan. */
const val SCAN_LINK = "app://scan"

data class FaqItemState(val key: String, val titleResId: Int, val content: Int, val isCollapsed: Boolean = true)

/** Asks the login screen to close the FAQ and scan. */
data object OnScanInvoked

class FaqViewModel : ViewModel() {
    /**
     * Every section starts collapsed, in enum order.
     */
    private val items = MutableStateFlow(SectionKey.entries.map { FaqItemState(it.key, it.titleResId, it.contentResId) })
    val faqState = items.asStateFlow()

    private val effects = Channel<OnScanInvoked>(Channel.BUFFERED)
    val effect = effects.receiveAsFlow()

    /**
     * An unknown key leaves the list as it was. update retries the map if another writer changes
     * the list at the same time.
     */
    fun onItemStateChanged(key: String) = items.update { list ->
        list.map { if (it.key == key) it.copy(isCollapsed = !it.isCollapsed) else it }
    }

    fun handleLinkListener(link: String) {
        // trySend on a buffered channel does not suspend. Each request reaches one collector once,
        // and any other link is ignored.
        if (link == SCAN_LINK) effects.trySend(OnScanInvoked)
    }
}
