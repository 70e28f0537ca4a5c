/*
 * Adds one to tabCount, sets tableCode to "ordering" and rebuilds seat carts. Example: 2 becomes
 * 3. A null tabCount changes nothing.
 */
package com.fensaren.module_order.orderDetail.ui.view

import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class IncrementCountLambda(private val model: OrderDetailViewModel) : Function0<Unit> {
    override operator fun invoke()
    {
        val count = model.tabCount.value
        if (count != null) {
            model.tabCount.value = count + 1
            model.tableCode.value = "ordering"
            model.rebuildSeatCarts()
        }
    }
}
