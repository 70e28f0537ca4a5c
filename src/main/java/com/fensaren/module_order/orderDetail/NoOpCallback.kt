/*
 * A private singleton no-argument callback whose invoke does nothing.
 */
package com.fensaren.module_order.orderDetail

private object NoOpCallback : () -> Unit {
    override fun invoke() {}
}
