/*
 * Assigns an order to an employee and refreshes the selected table on success. A null orderId
 * returns before any loading toast or request.
 */
package com.fensaren.module_table.view_model

import app.common.util.ShopUtil
import app.common.util.ToastHelper
import com.fensaren.data.order.exception.AssignToEmployeePermissionException
import com.fensaren.module_table.R

class TransferOrderCoroutine(
    private val orderId: String?,
    private val viewModel: TableViewModel
) {
    suspend operator fun invoke() {
        if (orderId == null) return
        ToastHelper.showLoading()
        // With no selected table or no order ids, orderNums is sent as an empty string.
        val result = viewModel.orderRepository.assignToEmployee(
            orderId = orderId,
            orderNums = viewModel.selectedTable?.order_ids?.firstOrNull()
                ?: "",
            shopId = ShopUtil.getShopId2(viewModel.shopRepository)
        )
        if (result.isSuccess) {
            // Only the success path cancels the loading toast. Failures replace it with a
            // permission message or a network message.
            viewModel.refreshTable(listOf(viewModel.selectedTable?.table_id ?: ""))
            ToastHelper.cancelToast()
        }
        if (result.exceptionOrNull() != null) {
            if (result.exceptionOrNull() is AssignToEmployeePermissionException)
                ToastHelper.showFailure(R.string.user_no_permission)
            else ToastHelper.showNetworkError()
        }
    }
}
