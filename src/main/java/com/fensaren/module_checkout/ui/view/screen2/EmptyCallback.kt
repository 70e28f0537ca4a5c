/*
 * A do-nothing callback: invoking it has no effect and returns Unit.
 */
package com.fensaren.module_checkout.ui.view.screen2

private object EmptyCallback : Function0<Unit> {
  public override fun invoke() {}
}
