/*
 * Builds an in-store OrderPrintModel for a newly created sub-order and passes it to
 * ShopUtil.changeShop with the "new_order_auto_confirm" message and a delay of 3L.
 */
package com.fensaren.module_order.orderDetail

import app.common.util.ShopUtil
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.data.order.model.detail_v2.ext.isGiftCardOrder

/**
 * [placeOrder] 中组装 "new_order_auto_confirm" 操作的 [OrderPrintModel] 并交给 [ShopUtil.changeShop]；
 * 礼品卡订单或 [isDishesEditable] 时只发往 "preparation"。
 */
internal suspend fun OrderDetailViewModel.placeOrderSuspend(model: OrderCreateResultModel) {
    ShopUtil.changeShop(
        shopRepository = shopRepository,
        printModel = OrderPrintModel().apply {
            // A null current order id is sent as an empty string, and so is a null order_id below.
            this.orderId = _orderIdState.value ?: ""
            this.orderType = "in_store"
            this.subType = _orderType.value
            this.tableId = tableCode2
            this.subOrderId = model.order_id ?: ""
            this.operatorId = userRepository.getUserId2()
            this.orderSource = _tableNumberState.value
        },
        authMessage = "new_order_auto_confirm",
        delay = 3L,
        targetDevices = if (_orderDetail.value.isGiftCardOrder() or isDishesEditable) {
            // The infix `or` does not short-circuit, so isDishesEditable is read even for gift
            // card orders. Either condition limits targets to "preparation"; otherwise
            // targetDevices is null.
            listOf("preparation")
        } else null
    )
}
