/*
 * Prints a new_order_manual_confirm job for one sub-order. Order id, type, table and origin are
 * read from the loaded order detail, and productIds is limited to preparation.
 */
package com.fensaren.module_order.orderDetail

import app.common.util.ShopUtil
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel

class SubOrderConfirmAllSubmit(
    private val viewModel: OrderDetailViewModel,
    private val subOrderId: String
) {

    suspend fun invoke() {
        val shopRepository = this.viewModel.shopRepository
        val orderPrintModel = OrderPrintModel()
        // Each field re-reads orderDetail and falls back to an empty string when no detail is
        // loaded.
        orderPrintModel.orderId = (this.viewModel.orderDetail.value as OrderDetailModel?)?.orderId ?: ""
        orderPrintModel.orderType = "in_store"
        orderPrintModel.subType = (this.viewModel.orderDetail.value as OrderDetailModel?)?.orderType ?: ""
        orderPrintModel.tableId = (this.viewModel.orderDetail.value as OrderDetailModel?)?.table?.table_id ?: ""
        orderPrintModel.subOrderId = this.subOrderId
        orderPrintModel.operatorId = this.viewModel.userRepository.getUserId2()
        orderPrintModel.orderSource = (this.viewModel.orderDetail.value as OrderDetailModel?)?.origin ?: ""
        // Unlike SubOrderConfirmSubmit, preparation is passed whatever the editable state.
        ShopUtil.printOrder(shopRepository, "new_order_manual_confirm", orderPrintModel, productIds = listOf("preparation"))
    }
}
