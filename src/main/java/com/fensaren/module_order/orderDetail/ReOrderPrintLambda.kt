/*
 * Fills an in-store OrderPrintModel from the view model's current order state plus the sub-order
 * id returned by order creation, then hands it to ShopUtil.printOrder; the CoroutineScope argument
 * is unused.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.data.order.model.detail_v2.ext.isGiftCardOrder
import kotlinx.coroutines.CoroutineScope
import app.common.util.ShopUtil

/**
 * Prints the re-ordered sub-order via ShopUtil.printOrder with the
 * "new_order_auto_confirm" print type.
 */
internal class ReOrderPrintLambda(
    private val orderDetailViewModel: OrderDetailViewModel,
    private val orderCreateResult: OrderCreateResultModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The "preparation" list is passed only for gift card orders or when dishes are editable,
        // else null; the Boolean `or` evaluates both checks.
        ShopUtil.printOrder(
            orderDetailViewModel.shopRepository,
            "new_order_auto_confirm",
            OrderPrintModel().apply {
                // State is read when invoke runs, not at construction; a null order id or
                // sub-order id becomes an empty string instead of stopping the print.
                orderId = orderDetailViewModel.orderIdState.value ?: ""
                orderType = "in_store"
                subType = orderDetailViewModel.orderType.value
                tableId = orderDetailViewModel.tableCode2
                subOrderId = orderCreateResult.order_id ?: ""
                operatorId = orderDetailViewModel.userRepository.getUserId2()
                orderSource = orderDetailViewModel.tableNumberState.value
            },
            list = if (orderDetailViewModel.orderDetail.value.isGiftCardOrder() or orderDetailViewModel.isDishesEditable()) listOf("preparation") else null
        )
    }
}
