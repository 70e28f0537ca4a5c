/*
 * Action that does nothing, for callbacks that require a handler.
 */
package com.fensaren.module_checkout.special_discount.ui.view

object NoOpAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
