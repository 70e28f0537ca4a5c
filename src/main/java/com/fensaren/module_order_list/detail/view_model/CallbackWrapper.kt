/*
 * Turns an optional callback into a callable that does nothing when it is absent.
 */
package com.fensaren.module_order_list.detail.view_model

internal class CallbackWrapper(private val callback: (() -> Unit)?) : () -> Unit {
    override fun invoke() { callback?.invoke() }
}
