/*
 * Shared click action whose invoke does nothing and returns Unit.
 */
package com.fensaren.module_checkout.ui.view.dialog

private object TipsNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
