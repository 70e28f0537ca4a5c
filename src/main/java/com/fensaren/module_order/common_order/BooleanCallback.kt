/*
 * Provides a shared Boolean callback that ignores its argument.
 */
package com.fensaren.module_order.common_order

object BooleanCallback : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
    }
}
