/*
 * Prints one sub-order of the order on the detail page for the new_order_manual_confirm scene. The
 * pair gives the sub-order id first and its sub type second.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.data.order.model.OrderPrintModel
import app.common.util.ShopUtil

/*
* 打印子订单（新订单手动确认）
* */
internal suspend fun subOrderConfirmAll(model: OrderDetailViewModel, pair: Pair<String, String>) {
    val shopRepository = model.shopRepository
    val printModel = OrderPrintModel().apply {
        setOrderId(model.orderDetailV4.order_id)
        setOrderType(model.orderDetailV4.type)
        setSubType(pair.second)
        setTableId("")
        setSubOrderId(pair.first)
        // The operator is the user id from the view model's user repository.
        setOperatorId(model.userRepository.getUserId2())
        setOrderSource(model.orderDetailV4.origin)
    }
    ShopUtil.printOrderInfo(shopRepository, "new_order_manual_confirm", printModel)
}
