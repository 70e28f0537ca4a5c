/*
 * An empty zero-argument callback whose invoke does nothing and returns Unit.
 */
package com.fensaren.module_checkout.ui.view.screen2

private object IgnoredCallback : Function0<Unit> {
  public override fun invoke() {}
}
