/*
 * Builds a tag print for a newly confirmed order and passes it to the model's tag print rule
 * matching.
 */
package com.fensaren.orderpin.print

import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.export_db.entity.CustomData
import ext.orFalse
import app.common.util.ShopUtil

///脚牌打印新单确认
suspend fun tagPrintNewOrderConfirm(data: CustomData, model: AutoPrintViewModel) {
    var newOrder: SubOrderModel? = null

    // Online orders fetch the delivery info, others load the sub order detail
    val delivery = if (data.order_type.contains("online").orFalse()) {
        model.deliveryRepository.getDeliveryInfo(data.order_id)
    } else {
        // getOrNull turns a failed fetch into null, so the builder can receive null for both the
        // order and the delivery.
        newOrder = model.orderRepository.getNewSubOrderDetail(data.extend_id, ShopUtil.getShopId2(model.shopRepository)).getOrNull()
        null
    }
    model.tagPrintRuleMatch(TagNewOrderPrintBuilder(newOrder, delivery, model, data))
}
