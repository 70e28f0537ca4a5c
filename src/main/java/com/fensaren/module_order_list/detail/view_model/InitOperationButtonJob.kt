/*
 * Works out the order's current status under the shop's order flow mode. It then writes the
 * matching action label, the cancel-dialog flag and the not-fulfilled flag into the view model's
 * state holders.
 */
package com.fensaren.module_order_list.detail.view_model

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.module_common.orderStatus.OrderMode
import com.fensaren.module_order_list.R
import order.status.OrderStatus
import order.status.OrderStatusStrategyProvider
import app.common.util.ShopUtil
import app.common.util.UserPermissionUtil

/*
* 初始化操作按钮
* */
internal suspend fun initOperationButton(orderDetail: OrderDetailV4, viewModel: OrderDetailViewModel) {
    val model = ShopUtil.getOrderStatusFlowSetting()
    // If there is no flow setting, or the conversion gives null, the order is handled in SIMPLE
    // mode.
    val mode = model?.let { ShopUtil.toOrderMode(it, orderDetail.type) } ?: OrderMode.SIMPLE
    val strategy = OrderStatusStrategyProvider.strategyFor(mode)
    val order = viewModel.toOrderStatusInfo(orderDetail)
    val status = strategy.resolveStatus(order)
    // Statuses not listed below leave the label empty.
    viewModel.orderStatusText.value = when (status) {
        OrderStatus.WaitingToReceive -> StringUtils.getString(R.string.delivery_order_accept)
        OrderStatus.Making -> StringUtils.getString(com.fensaren.module_order.R.string.delivery_order_type_ready)
        // For a completed order, DELIVERY mode shows the handover label; every other mode shows
        // the self pick-up label.
        OrderStatus.ProductionComplete -> if (mode == OrderMode.DELIVERY) StringUtils.getString(com.fensaren.module_order.R.string.order_handover) else StringUtils.getString(com.fensaren.module_order.R.string.order_type_self_pick_up)
        OrderStatus.ReadyForPickup -> StringUtils.getString(com.fensaren.module_order.R.string.order_handover)
        OrderStatus.Delivering -> StringUtils.getString(com.fensaren.module_order.R.string.order_send_to_customer)
        else -> ""
    }
    // The dialog can show only while the order waits to be received, and only if the user holds
    // the cancel_order permission.
    viewModel.dishDialogShownState.value = if (status == OrderStatus.WaitingToReceive) UserPermissionUtil.checkPermission("cancel_order") else false
    // This is true whenever the strategy reports the order as not fulfilled.
    viewModel.versionExpired.value = !strategy.isFulfilled(order)
}
