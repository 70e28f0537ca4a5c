package com.fensaren.module_checkout.ui.view

/**
 * Callback that does nothing. As an object, every use shares one instance.
 */
internal data object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
