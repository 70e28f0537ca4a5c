/*
 * Adapts a nullable callback to () -> Unit; invoking it does nothing when null.
 */
package com.fensaren.module_order_list.detail.view_model

internal class OptionalCallbackFirst(private val callback: (() -> Unit)?) : () -> Unit {
	override fun invoke() { callback?.invoke() }
}
