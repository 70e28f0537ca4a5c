package com.fensaren.module_order.common.view

/**
 * Callback wrapper that forwards to the provided [callback].
 *
 * @property callback Target callback to invoke.
 */
class InvokeCallback(
    private val callback: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Each call is forwarded with no state of its own.
        callback.invoke()
    }

}
