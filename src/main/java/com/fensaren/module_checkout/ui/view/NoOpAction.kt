/*
 * Singleton zero-argument callback whose invoke has no effect.
 */
package com.fensaren.module_checkout.ui.view

object NoOpAction : () -> Unit {
    override fun invoke() {}
}
