package order.detail.dialog

import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel

/*
 * The order list detail's cancel state and call under the names the in-store cancel dialog uses.
 */

/** The cancel dialog is shown (isAutoRefund). */
fun OrderDetailViewModel.isAutoRefund(): Boolean = isAutoRefund

fun OrderDetailViewModel.setAutoRefund(value: Boolean) {
    isAutoRefund = value
}

/** Cancels the order with the typed reason (after the PIN permission check). */
fun OrderDetailViewModel.cancelOrderWithPin(orderId: String, cancelReason: String, onCancelled: (() -> Unit)?) =
    cancelOrderPinOrderCheckPermission(orderId, cancelReason, onCancelled)
