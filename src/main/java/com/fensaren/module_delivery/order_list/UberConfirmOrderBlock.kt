/*
 * Builds an online print request of subtype "thirdparty_sync" for the given order and source. It
 * then hands the request to ShopUtil.printOrderLabel with paper type "thirdparty_new_order".
 */
package com.fensaren.module_delivery.order_list

import app.common.util.ShopUtil
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.shop.repository.ShopRepository

suspend fun uberConfirmOrder(model: DeliveryOrderListViewModel, orderId: String, orderSource: String) {
    val shopApiRepository: ShopRepository = model.shopRepo

    val orderPrint = OrderPrintModel()
    orderPrint.setOrderId(orderId)
    orderPrint.setOrderType("online")
    orderPrint.setSubType("thirdparty_sync")
    // The operator id comes from getUserId2.
    val operator_id = model.userRepo.getUserId2()
    orderPrint.setOperatorId(operator_id)
    orderPrint.setOrderSource(orderSource)

    ShopUtil.printOrderLabel(
        shopRepo = shopApiRepository,
        paperType = "thirdparty_new_order",
        orderPrintModel = orderPrint
    )

}
