/*
 * A function object that passes an ongoing-order list result, which may be null, on to the view
 * model's setIvuInfo.
 */
package com.fensaren.module_home.new_ui

import com.fensaren.data.order.model.OrderPinOngoingOrderListModel

class OngoingOrderHandler(
    private val viewModel: HomeViewModel
) : (OrderPinOngoingOrderListModel?) -> Unit {

    override operator fun invoke(data: OrderPinOngoingOrderListModel?) {
        viewModel.setIvuInfo(data)
    }
}
