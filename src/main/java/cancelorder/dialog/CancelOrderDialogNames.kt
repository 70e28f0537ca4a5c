package cancelorder.dialog

import com.fensaren.module_delivery.order_detail.DeliveryOrderOperationViewModel

/** Cancels the self pick-up / delivery order [deliveryNo] (asks for the manager PIN first when needed). */
fun DeliveryOrderOperationViewModel.cancelOrderPinDeliveryOrderCheckPermission(
    deliveryNo: String,
    cancelReason: String,
    onSuccess: (() -> Unit)?,
) = cancelOrderPinDeliveryOrderCheckPermission(orderId = deliveryNo, cancelReason = cancelReason, onSuccess = onSuccess)
