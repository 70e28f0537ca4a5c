package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.model.getToPayPrice

/**
 * The dialogs of the bill page that only confirm or inform. The view model raises one with
 * [BillViewModel.showBillDialog]; the composable of the same kind (ui/view/dialog/BillTopLayerDialogs.kt)
 * shows it until a button or dismiss clears it.
 */
enum class BillDialogKind {
    PAYMENT_STATUS,
    CASH_DRAWER,
    CHECKOUT_SETTINGS,
    CLEAR_CART,
    CONFIRM_TIP,
    ITEM_SELECT,
    MANAGER_APPROVAL,
    PAYMENT_TERMS,
    SERVICE_CHARGE,
    SPLIT_PAYMENT,
    E_INVOICE,
}

/**
 * One dialog request: [title]/[message], the confirm button ([confirmText], [onConfirm]) and,
 * when [cancelText] is set, a cancel button ([onCancel], also run on dismiss).
 */
data class BillDialogRequest(
    val kind: BillDialogKind,
    val title: String = "",
    val message: String = "",
    val confirmText: String? = null,
    val cancelText: String? = null,
    val onConfirm: () -> Unit = {},
    val onCancel: () -> Unit = {},
)

/** The page's bill amount flag as the callers import it (see [BillViewModel.currentBillAmount]). */
internal fun currentBillAmount(viewModel: BillViewModel): Boolean = viewModel.currentBillAmount()

/**
 * Runs [action] and, when it hands back an action object (the page's `XxxAction(billVM)` classes),
 * runs that too.
 */
internal fun runAction(action: (() -> Any?)?) {
    val result = action?.invoke()
    @Suppress("UNCHECKED_CAST")
    (result as? Function0<Any?>)?.invoke()
}

/**
 * Sends the SMS receipt to [confirmedPhone]; [onSuccessAction] runs when it was sent and
 * [onCompletedAction] after the request finished either way.
 */
@JvmName("confirmSmsReceiptActions")
fun confirmSmsReceipt(
    billVM: BillViewModel,
    confirmedPhone: String,
    onSuccessAction: () -> Any?,
    onCompletedAction: () -> Any?,
) {
    billVM.confirmSmsReceipt(
        confirmedPhone,
        { runAction(onSuccessAction); runAction(onCompletedAction) },
        { runAction(onCompletedAction) },
    )
}

/** Sends the SMS receipt to [phone]; [onError] runs after a failure was shown. */
fun confirmSmsReceipt(
    billViewModel: BillViewModel,
    phone: String,
    onSuccess: () -> Unit,
    onError: () -> Unit,
) {
    billViewModel.confirmSmsReceipt(phone, onSuccess, onError)
}

/**
 * Sends the email receipt to [confirmedEmail]; [onSuccessAction] runs when it was sent and
 * [onCompleteAction] after the request finished either way.
 */
@JvmName("confirmEmailReceiptActions")
fun confirmEmailReceipt(
    billVM: BillViewModel,
    confirmedEmail: String,
    onSuccessAction: () -> Any?,
    onCompleteAction: () -> Any?,
) {
    billVM.confirmEmailReceipt(
        confirmedEmail,
        { runAction(onSuccessAction); runAction(onCompleteAction) },
        { runAction(onCompleteAction) },
    )
}

/** Sends the email receipt to [email]; [onError] runs after a failure was shown. */
fun confirmEmailReceipt(
    billViewModel: BillViewModel,
    email: String,
    onSuccess: () -> Unit,
    onError: () -> Unit,
) {
    billViewModel.confirmEmailReceipt(email, onSuccess, onError)
}

/** Gift card picked without a detail: look it up and keep it for the payment. */
fun BillViewModel.fetchGiftCardDetail(cardNumber: String) = fetchGiftCardDetail(cardNumber, null, false)

/** The amount still to pay on the current bill, at the price (card or cash) the bill uses. */
fun BillViewModel.toPayAmount(): Long =
    billOrderModel.getToPayPrice(mustUseCardPriceForBill(), isCheckOut = false)

/** The bill is shown at cash price (dual pricing: the cash column is the active one). */
fun isCashMode(viewModel: BillViewModel): Boolean = !viewModel.currentBillAmount()

/** Whether the tips of the bill are taken at card price. */
fun tipsBaseAmount(viewModel: BillViewModel): Boolean = viewModel.currentBillAmount()
