package de.vallador.app.ui.home

import androidx.navigation.NavDeepLinkDslBuilder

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
    navDeepLink.uriPattern = "cbenefat://go/nearby"
    // Links sent with any other action do not match this destination.
    navDeepLink.action = "android.intent.action.VIEW"
  }
}
