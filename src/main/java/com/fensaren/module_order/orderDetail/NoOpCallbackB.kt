/*
 * Private singleton () -> Unit whose invoke has no effect when called.
 */
package com.fensaren.module_order.orderDetail

/**
 * 空实现的回调。
 */
private object NoOpCallbackB : () -> Unit {
    override fun invoke() {}
}
