/*
 * An Int callback that forwards the new number of people dining to the model.
 */
package com.fensaren.module_order.orderDetail.ui.view

import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class QuantityChangeLambda(private val model: OrderDetailViewModel) : Function1<Int, Unit> {
    override operator fun invoke(p1: Int)
    {
        model.changePeopleDiningNumber(p1)
    }
}
