/*
 * A zero-argument callback that does nothing when invoked.
 */
package com.fensaren.module_checkout.ui.view.screen2

private object NoOpCallback : Function0<Unit> {
  public override fun invoke() {}
}
