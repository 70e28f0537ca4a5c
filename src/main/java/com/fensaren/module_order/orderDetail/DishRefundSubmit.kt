/*
 * Sends a cancel_product print job after a dish refund. The print model is built from the view
 * model's current order, table and user state plus the refund record id.
 */
package com.fensaren.module_order.orderDetail

import app.common.util.ShopUtil
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.ext.isGiftCardOrder
import com.fensaren.data.table.model.DishRefundResultModel

class DishRefundSubmit(
    private val viewModel: OrderDetailViewModel,
    private val model: DishRefundResultModel?
) {

    suspend fun invoke() {
        val shopRepository = this.viewModel.shopRepository
        val orderPrintModel = OrderPrintModel()
        orderPrintModel.orderId = this.viewModel.orderIdState.value
        orderPrintModel.orderType = "in_store"
        orderPrintModel.subType = this.viewModel.orderType.value
        orderPrintModel.tableId = this.viewModel.tableCode2
        // A null refund result leaves extendId empty, and the job is still printed.
        val dishRefundRecordId = model?.dishRefundRecordId ?: ""
        orderPrintModel.extendId = dishRefundRecordId
        orderPrintModel.operatorId = this.viewModel.userRepository.getUserId2()
        orderPrintModel.orderSource = this.viewModel.tableNumberState.value
        // The nullable cast still throws if orderDetail holds a non-null value of another type.
        val orderDetailModel = viewModel.orderDetail.value as OrderDetailModel?
        val productIds = if (orderDetailModel.isGiftCardOrder()) listOf(
            "food_back", "preparation"
        ) else null
        // Gift card orders pass the food_back and preparation ids. Other orders pass null.
        ShopUtil.printOrder(shopRepository, "cancel_product", orderPrintModel, productIds = productIds)
    }
}
