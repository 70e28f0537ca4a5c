/*
 * A suspend block that builds an OrderPrintModel from the captured order, sub-type, table and
 * source values and passes it to ShopUtil.printRefundBill with the type "refund". The operator id
 * comes from the view model's user repository when the block runs, not when it is constructed.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.data.order.model.OrderPrintModel
import kotlinx.coroutines.CoroutineScope
import app.common.util.ShopUtil

class RefundPrintLambda(
    private val model: OrderOperationViewModel,
    private val orderId: String,
    private val subType: String,
    private val tableId: String,
    private val orderSource: String
) : suspend (CoroutineScope) -> Unit {
    private suspend inline fun refundPrint() {
        val shopRepository = model.getShopRepository()
        // Unlike RefundRequestLambda, this block sets no extend id on the model.
        val orderPrintModel = OrderPrintModel()
        orderPrintModel.setOrderId(orderId)
        // The order type is always in_store, whatever values were captured.
        orderPrintModel.setOrderType("in_store")
        orderPrintModel.setSubType(subType)
        orderPrintModel.setTableId(tableId)
        // This value is read at print time, so it reflects the user repository's state when the
        // block runs.
        orderPrintModel.setOperatorId(model.getUserRepository().getUserId2())
        orderPrintModel.setOrderSource(orderSource)
        ShopUtil.printRefundBill(
            shopRepository,
            "refund",
            orderPrintModel
        )
    }

    override suspend operator fun invoke(scope: CoroutineScope) {
        refundPrint()
    }
}
