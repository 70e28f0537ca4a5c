/*
 * A callback with no action; invoke simply returns Unit.
 */
package com.fensaren.module_checkout.ui.view.screen2

private object NoActionCallback : Function0<Unit> {
  public override fun invoke() {}
}
