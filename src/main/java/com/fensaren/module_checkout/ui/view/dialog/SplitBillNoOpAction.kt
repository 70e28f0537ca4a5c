/*
 * Shared click action whose invoke does nothing and returns Unit.
 */
package com.fensaren.module_checkout.ui.view.dialog

private object SplitBillNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
