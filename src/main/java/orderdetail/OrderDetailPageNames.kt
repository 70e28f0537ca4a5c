package orderdetail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.module_order.orderDetail.OrderDetailViewModel

/*
 * Names the order detail page's PIN dialogs call, pointed at the view model's members: the PIN
 * digits (selectedDishIds, at most four), the cancel reason kept by checkPermissionCancelOrder
 * (reason code in cancelReasonEnum, its text in pickUpCode) and the dish count kept by
 * checkPermissionDishRefund.
 */

/** The manager PIN digits typed so far. */
val OrderDetailViewModel.pinCodeList: SnapshotStateList<String> get() = selectedDishIds

fun OrderDetailViewModel.inputPinCode(digit: String) = addPinCode(digit)

/** Removes the last digit typed. */
fun OrderDetailViewModel.deletePinCode() = clearSelection()

fun OrderDetailViewModel.clearPinCode() = clearSelectedDishIds()

/** The cancel reason's text, kept while the PIN is asked for. */
val OrderDetailViewModel.remark2: String get() = pickUpCode.value

/** Cancels the order with the manager's [pinCode]: [reasonEnum] holds the reason code kept for it. */
fun OrderDetailViewModel.cancelOrderByPermission(
    reasonEnum: MutableState<String?>,
    reasonMessage: String,
    pinCode: String,
    onSuccess: () -> Unit,
    onFailure: () -> Unit,
) = cancelOrder(reasonEnum.value.orEmpty(), reasonMessage, pinCode, onSuccess, onFailure)

/** The order a self pick-up / self-delivery cancel is for. */
val OrderDetailViewModel.pickUpOrderId: MutableState<String> get() = orderIdState

/**
 * Cancels the self pick-up / self-delivery order [orderId] with the manager's [pinCode]: like the
 * cancel without a PIN, such orders send the reason code only, no reason text.
 */
fun OrderDetailViewModel.cancelPickUpOrderByPermission(
    orderId: String,
    reasonMessage: String,
    pinCode: String,
    onSuccess: () -> Unit,
    onFailure: () -> Unit,
) {
    orderIdState.value = orderId
    cancelOrder(cancelReasonEnum.value.orEmpty(), "", pinCode, onSuccess, onFailure)
}

/** Refunds [count] of the selected dish with the manager's [pinCode]. */
fun OrderDetailViewModel.cancelDishByPermission(count: Int, pinCode: String, onSuccess: () -> Unit, onFailure: () -> Unit) =
    dishRefund(count, pinCode, onSuccess, onFailure)

/** The cancel reasons' codes (their labels: [seatIds]). */
val OrderDetailViewModel.seatNames: List<String> get() = dishListFlow()

/** The cancel reasons' labels (string resources). */
val OrderDetailViewModel.seatIds: List<Int> get() = orderListFlow()

/** The free-text cancel reason. */
val OrderDetailViewModel.tableFilter: MutableState<String> get() = getTableFilter()

/** The seat dishes are added to (seat mode only). */
val OrderDetailViewModel.tableOrderCount: Int? get() = if (seatNumberEnabled.value) saleNumState.value else null

val OrderDetailViewModel.isNotGiftCardOrder: Boolean get() = isNotGiftCardOrder()

/** The kitchen is busy with the dish refund's request. */
val OrderDetailViewModel.kitchenBusy: MutableState<Boolean> get() = getKitchenBusy()

/** The customer-session note is closed. */
fun OrderDetailViewModel.dismissCustomerSession() {
    customerSession.showThirdTip.value = false
}
