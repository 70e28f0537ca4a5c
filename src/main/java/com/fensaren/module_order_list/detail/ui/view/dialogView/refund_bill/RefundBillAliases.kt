package com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill

import androidx.compose.runtime.MutableState
import app.payment.PayChannelFormatter
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

/*
 * The view models under the names the bill refund views use.
 */

/** Whether the bill refund dialog is shown. */
internal var OrderOperationViewModel.refundSuccessVisible: Boolean
    get() = isRefundSuccessVisible()
    set(value) = setRefundSuccessVisible(value)

internal fun OrderOperationViewModel.getRefundType(): String = refundType

/** The bill whose refund just went through (the success view shows it). */
internal val OrderOperationViewModel.selectedBill: MutableState<OrderDetailBillModel?>
    get() = getSelectedBill()

internal fun OrderDetailViewModel.isInventoryLinked(): Boolean = isInventoryLinked

/** Whether the refunded items go back to the inventory (null: the option isn't offered). */
internal fun OrderDetailViewModel.getInventoryItemsToggle(): MutableState<Boolean?> = getRefundInventoryState()

internal fun PayChannelFormatter.format(payChannel: String): String = payChannelName(payChannel)
