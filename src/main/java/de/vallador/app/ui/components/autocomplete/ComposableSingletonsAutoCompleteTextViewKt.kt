/*
 * Builds three empty composable lambdas once, as fields of one object, so every reference reads
 * the same instance.
 */
package de.vallador.app.ui.components.autocomplete

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holds the singleton composable lambdas used by the autocomplete text view.
 */
@Suppress("UNCHECKED_CAST")
public object `ComposableSingletons$AutoCompleteTextViewKt` {
  /**
   * Ignores its extra argument and emits nothing; the cast exposes the lambda as a plain
   * Function3.
   */
  internal var lambda_1: Function3<Any?, Composer, Int, Unit> =
    composableLambdaInstance(-643691659, false) { _: Any?, _: Composer, _: Int -> }
      as Function3<Any?, Composer, Int, Unit>

  /**
   * Takes only the Composer and int and emits nothing.
   */
  internal var lambda_2: Function2<Composer, Int, Unit> =
    composableLambdaInstance(1943439505, false) { _: Composer, _: Int -> }
      as Function2<Composer, Int, Unit>

  /**
   * Same shape as lambda_2, but built under its own key as a separate instance.
   */
  internal var lambda_3: Function2<Composer, Int, Unit> =
    composableLambdaInstance(438997517, false) { _: Composer, _: Int -> }
      as Function2<Composer, Int, Unit>
}
