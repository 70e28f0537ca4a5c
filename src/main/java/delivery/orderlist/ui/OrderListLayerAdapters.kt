package delivery.orderlist.ui

import androidx.compose.runtime.MutableState
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel

// The account dialogs' states, under the names the order list's layer reads them by.

/** The account list dialog is showing. */
internal fun DeliveryAccountViewModel.getVeltaLiaEnabled(): MutableState<Boolean> = isVeltaLiaEnabled

/** The delete-account confirm is showing. */
internal fun DeliveryAccountViewModel.getGoFoodEnabled(): MutableState<Boolean> = isGoFoodEnabled

/** The logout confirm is showing. */
internal fun DeliveryAccountViewModel.getShopeeFoodEnabled(): MutableState<Boolean> = isShopeeFoodEnabled

/** The platform of the account the dialogs act on. */
internal fun DeliveryAccountViewModel.getAccount(): String = selectedPlatform

/** Raised once a ShopeeFood order action changed the list; the list refreshes and lowers it. */
internal fun com.fensaren.module_delivery.order_list.view_model.ShopeeOperationViewModel.getRefreshState(): MutableState<Boolean> =
    isLoading

/** The delivery method choice (merchant delivery or courier), with the layer's argument names. */
@androidx.compose.runtime.Composable
internal fun SelectDeliveryMethod(onSelected: (Boolean) -> Unit, onDismiss: () -> Unit) =
    app.delivery.method.SelectDeliveryMethod(onSelectDeliveryMethod = onSelected, onDismissRequest = onDismiss)

/** The courier cancel confirm, with the layer's argument names. */
@androidx.compose.runtime.Composable
internal fun CancelDeliveryView(onConfirm: () -> Unit, onDismiss: () -> Unit) =
    app.delivery.method.CancelDeliveryView(onCancelDelivery = onConfirm, onDismissRequest = onDismiss)

private typealias OperationViewModel = com.fensaren.module_delivery.order_detail.DeliveryOrderOperationViewModel

internal fun OperationViewModel.handleOrderAction(
    action: String,
    order: com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel,
    onSuccess: (() -> Unit)? = null,
) = handleOrderAction(action = action, detail = order, onSuccess = onSuccess)

// The cancel PIN entry: the digits typed, and the check of the PIN against the pending cancel.

internal fun OperationViewModel.inputPin(code: String) = addPinCode(code)

internal fun OperationViewModel.clearPin() = clearPinCodes()

internal fun OperationViewModel.deletePin() {
    if (pinCodes.isNotEmpty()) pinCodes.removeAt(pinCodes.lastIndex)
}

/** The permission the PIN grants (cancelling an order). */
internal val OperationViewModel.permissionType: String
    get() = "cancel_order"

/** The order waiting for the PIN to be cancelled. */
internal val OperationViewModel.permissionOrderId: String
    get() = pendingOrderId

/** Cancels the pending order with [pin] granting it; [onSuccess] or [onFailure] follows. */
internal fun OperationViewModel.checkPermission(
    permissionType: String,
    orderId: String,
    pin: String,
    onSuccess: (() -> Unit)?,
    onFailure: (() -> Unit)?,
) = cancelOrderPinDeliveryOrder(orderId, pendingCancelReason, pin, onSuccess, onFailure)

/** Cancels the third-party order [userId] with [reason] and the reason's code [isWaiter]. */
internal fun com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel.cancelThirdPartyOrder(
    userId: String,
    reason: String,
    isWaiter: Int,
    onSuccess: () -> Unit,
) = cancelThirdPartyOrder(orderId = userId, cancelReason = reason, cancelCode = isWaiter, onSuccess = onSuccess)
