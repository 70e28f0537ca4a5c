/*
 * Builds an in-store OrderPrintModel from the view model's current order, order type, table,
 * operator and table-number state plus the cancel result. It then passes the model to
 * ShopUtil.changeShop with the "cancel_product" message.
 */
package com.fensaren.module_order.orderDetail

import app.common.util.ShopUtil
import com.fensaren.data.order.model.OrderCancelResultModel
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.order.model.detail_v2.ext.isGiftCardOrder

/**
 * [cancelOrder] 中组装 "cancel_product" 操作的 [OrderPrintModel] 并交给 [ShopUtil.changeShop]；
 * 礼品卡订单额外指定目标标签列表。
 */
internal suspend fun OrderDetailViewModel.cancelOrderSuspend(result: Result<OrderCancelResultModel>) {
    ShopUtil.changeShop(
        shopRepository = shopRepository,
        printModel = OrderPrintModel().apply {
            this.orderId = _orderIdState.value
            this.orderType = "in_store"
            this.subType = _orderType.value
            this.tableId = tableCode2
            // A failed result and a null foodBackRecordId both leave extendId as an empty string.
            this.extendId = result.getOrNull()?.foodBackRecordId ?: ""
            this.operatorId = userRepository.getUserId2()
            this.orderSource = _tableNumberState.value
        },
        authMessage = "cancel_product",
        targetDevices = if (_orderDetail.value.isGiftCardOrder()) {
            // Gift card orders name these two target devices; every other order passes null
            // targetDevices.
            listOf("food_back", "preparation")
        } else null
    )
}
