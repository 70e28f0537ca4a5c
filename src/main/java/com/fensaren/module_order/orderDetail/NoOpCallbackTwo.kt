/*
 * Private no-argument singleton callback; invoking it changes nothing at all.
 */
package com.fensaren.module_order.orderDetail

private object NoOpCallbackTwo : () -> Unit {
    override fun invoke() { // 空实现
    }
}
