/*
 * Checks whether an order has paid dishes in any live sub-order before moving it from tableId to
 * targetId. After that, it resets the view model's search, order number, refresh and layout state
 * whatever the outcome.
 */
package com.fensaren.module_table.view_model

import app.common.util.ShopUtil
import app.common.util.ToastHelper
import com.fensaren.module_table.R
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class MoveTableCheckPaymentCoroutine(
    private val viewModel: TableViewModel,
    private val orderId: String,
    private val tableId: String,
    private val targetId: String
) {
    suspend operator fun invoke() {
        var hasPaidDishes = false
        // The async block is awaited at once inside coroutineScope, so the order detail is fetched
        // before anything below runs.
        val result = coroutineScope {
            async {
                viewModel.orderRepository.getParentOrderDetail(
                    orderId,
                    ShopUtil.getShopId2(viewModel.shopRepository),
                    false
                )
            }.await()
        }
        if (result.isSuccess) {
            result.getOrThrow().subOrders?.forEach { subItem ->
                if (subItem.status == "CONFIRMED" || subItem.status == "UNCONFIRMED") {
                    // A null items list makes any() return null, which is not true, so that
                    // sub-order never blocks the move. One paid item in a CONFIRMED or UNCONFIRMED
                    // sub-order shows the paid toast instead of moving.
                    if (subItem.dishesItems.items?.any { item -> item.status == "paid" } == true) {
                        hasPaidDishes = true
                    }
                }
            }
            if (!hasPaidDishes) {
                viewModel.moveTable(tableId, orderId, targetId)
            } else {
                ToastHelper.showFailure(R.string.move_table_order_paid)
            }
        }
        if (result.exceptionOrNull() != null) {
            ToastHelper.showRequestFailure()
        }
        // These resets run after success and failure alike.
        viewModel.setSearchGroupName("")
        viewModel.setTableListOrderNum("")
        viewModel.setRefreshing(false)
        viewModel.setTableLayoutState(false)
    }
}
