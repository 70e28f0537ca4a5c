/*
 * An Int callback that passes the chosen index straight to the model's selectSeatNumber.
 */
package com.fensaren.module_order.orderDetail.ui.view

import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class IndexChangeLambda(private val model: OrderDetailViewModel) : Function1<Int, Unit> {
    override operator fun invoke(p1: Int)
    {
        model.selectSeatNumber(p1)
    }
}
