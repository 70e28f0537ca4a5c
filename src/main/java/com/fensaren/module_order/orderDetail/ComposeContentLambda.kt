/*
 * Renders the order screen from the activity's detail view model, passing it the current order
 * detail and status.
 */
package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.Composable
import com.fensaren.module_order.common.view.screen2Order

/**
 * [OrderDetailActivity] 的 PresentationView 中显示订单内容的 Compose 代码块。
 */
class ComposeContentLambda(
    private val activity: OrderDetailActivity,
) {
    @Composable
    fun invoke() {
        screen2Order(
            orderDetailModel = activity.orderDetailViewModel.orderDetail,
            status = activity.orderDetailViewModel.statusState.value,
        )
    }
}
