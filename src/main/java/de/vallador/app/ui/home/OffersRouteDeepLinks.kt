package de.vallador.app.ui.home

import android.content.Intent
import androidx.navigation.NavDeepLinkDslBuilder
import de.vallador.app.utils.Constants

/**
 * Configures the deep link of the offers route.
 *
 */
internal object OffersRouteDeepLinks : Function1<NavDeepLinkDslBuilder, Unit> {
  /**
   * Builds a deep link for the URI "cbenefat://go/nearby" opened with the VIEW action.
   *
   * @param navDeepLink The NavDeepLinkDslBuilder instance to configure.
   */
  public override operator fun invoke(navDeepLink: NavDeepLinkDslBuilder) {
    // The pattern has no placeholders, so only this exact path matches.
    navDeepLink.uriPattern = Constants.DEEP_LINK_OPEN_NEARBY_URI
    // Links sent with any other action do not match this destination.
    navDeepLink.action = Intent.ACTION_VIEW
  }
}
