/*
 * Prints a new_order_manual_confirm job for one sub-order. Order id and type come from the loaded
 * detail, but the table comes from tableCode2 and orderSource is not set.
 */
package com.fensaren.module_order.orderDetail

import app.common.util.ShopUtil
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel

class SubOrderConfirmSubmit(
    private val viewModel: OrderDetailViewModel,
    private val subOrderId: String
) {

    suspend fun invoke() {
        val shopRepository = this.viewModel.shopRepository
        val orderPrintModel = OrderPrintModel()
        orderPrintModel.orderId = (this.viewModel.orderDetail.value as OrderDetailModel?)?.orderId ?: ""
        orderPrintModel.orderType = "in_store"
        orderPrintModel.subType = (this.viewModel.orderDetail.value as OrderDetailModel?)?.orderType ?: ""
        orderPrintModel.tableId = this.viewModel.tableCode2
        orderPrintModel.subOrderId = this.subOrderId
        orderPrintModel.operatorId = this.viewModel.userRepository.getUserId2()
        // Preparation is passed only while dishes are editable. Otherwise productIds is null.
        val productIds = if (this.viewModel.isDishesEditable.value) listOf("preparation") else null
        ShopUtil.printOrder(shopRepository, "new_order_manual_confirm", orderPrintModel, productIds = productIds)
    }
}
