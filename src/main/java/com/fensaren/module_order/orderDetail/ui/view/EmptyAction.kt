/*
 * A shared callback object whose invocation does nothing.
 */
package com.fensaren.module_order.orderDetail.ui.view

object EmptyAction : () -> Unit {
    override fun invoke() {
    }

}
