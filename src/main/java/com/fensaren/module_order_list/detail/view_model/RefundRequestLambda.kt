/*
 * A suspend block that prints a refund bill in the same way as RefundPrintLambda, but also sets
 * the extend id from the refund result's record id. The order fields are captured at construction,
 * and the operator id is read from the user repository when the block runs. The filled model goes
 * to ShopUtil.printRefundBill with the type "refund".
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.order.model.detail_v2.BillRefundResultModel
import kotlinx.coroutines.CoroutineScope
import app.common.util.ShopUtil

class RefundRequestLambda(
    private val model: OrderOperationViewModel,
    private val orderId: String,
    private val subType: String,
    private val tableId: String,
    private val refundResult: BillRefundResultModel?,
    private val orderSource: String
) : suspend (CoroutineScope) -> Unit {
    private suspend inline fun refundRequest() {
        val shopRepository = model.getShopRepository()
        val orderPrintModel = OrderPrintModel()
        orderPrintModel.setOrderId(orderId)
        // The order type is always in_store, and subType, tableId and orderSource are passed
        // through unchanged.
        orderPrintModel.setOrderType("in_store")
        orderPrintModel.setSubType(subType)
        orderPrintModel.setTableId(tableId)
        // If refundResult or its refund record id is null, an empty string is sent instead. For
        // example, a null result gives an extend id of "".
        orderPrintModel.setExtendId(refundResult?.getRefund_record_id() ?: "")
        orderPrintModel.setOperatorId(model.getUserRepository().getUserId2())
        orderPrintModel.setOrderSource(orderSource)
        ShopUtil.printRefundBill(
            shopRepository,
            "refund",
            orderPrintModel
        )
    }

    override suspend operator fun invoke(scope: CoroutineScope) {
        refundRequest()
    }
}
