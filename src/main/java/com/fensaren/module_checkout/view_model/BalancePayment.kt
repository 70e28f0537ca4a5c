/*
 * Keeps one "balance" payment option in BillViewModel's payment list in step with the customer's
 * wallet. createBalancePayment builds that entry, or returns null when balance is not enabled or
 * the bar tab is using pre-auth. syncBalancePayment then inserts, replaces or removes the list
 * entry to match. updateBalanceAvailability decides from the current selection whether the entry
 * may be chosen, and entries are found by enum "balance".
 */
package com.fensaren.module_checkout.view_model

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.order.model.detail_v2.ext.barTabIsUsePreAuthNow
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.getDualPriceType
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.PaymentModel
import com.fensaren.module_checkout.model.getPaymentName

/**
 * For the balance entry, choosing it is allowed only when the current selection (selectedPayment)
 * is not balance. Any other payment name returns canPayWithBalance unchanged.
 */
fun BillViewModel.updateBalanceAvailability(
    paymentName: String,
    canPayWithBalance: Boolean
): Boolean {
    // Without a balance entry in the list there is nothing to gate, so the caller's flag passes
    // through.
    val balanceIndex = paymentList().indexOfFirst { it.enum == "balance" }
    if (balanceIndex < 0) return canPayWithBalance

    val isCurrentPaymentBalance = selectedPayment().value != null &&
            selectedPayment().value?.enum == "balance"
    // True when nothing is selected or another method is selected; for example, a selected enum of
    // "balance" yields false.
    val nextCanPayWithBalance = selectedPayment().value == null || !isCurrentPaymentBalance
    // The entry is matched by its display name from getPaymentName, not by its enum.
    return if (paymentList()[balanceIndex].getPaymentName() == paymentName) {
        nextCanPayWithBalance
    } else {
        canPayWithBalance
    }
}

/**
 * Keeps at most one "balance" entry in paymentList. It is replaced in place, removed when
 * disabled, or added at the front.
 */
fun BillViewModel.syncBalancePayment() {
    val balancePayment = createBalancePayment(paymentConfiguration().value)
    val balanceIndex = paymentList().indexOfFirst { it.enum == "balance" }

    // When balance is disabled, any balance entry already in the list is removed.
    if (balancePayment == null) {
        if (balanceIndex >= 0) paymentList().removeAt(balanceIndex)
        return
    }

    // Replacing in place keeps the entry's position and refreshes its wallet and dual price.
    if (balanceIndex >= 0) {
        paymentList()[balanceIndex] = balancePayment
    } else if (paymentList().isEmpty()) {
        paymentList().add(balancePayment)
    } else {
        paymentList().add(0, balancePayment)
    }
}

fun BillViewModel.createBalancePayment(dualPayment: PaymentConfigurationModel?): PaymentModel? {
    // A null result makes syncBalancePayment drop the entry from the list.
    if (!isBalanceEnabled() || orderDetail().barTabIsUsePreAuthNow()) return null

    return PaymentModel(
        name = StringUtils.getString(R.string.reload_balance),
        code = "balance",
        enum = "balance",
        wallet = customerState.customer.value.wallet,
        dualPrice = dualPayment?.getDualPriceType("balance").orEmpty()
    )
}

fun BillViewModel.isBalanceEnabled(): Boolean {
    val cardRequired = customerState().submitting.value
    val balance = customerState().customer.value.wallet
    // Both conditions must hold: submitting must be true and the wallet strictly positive, so a
    // zero wallet hides balance.
    return cardRequired && balance > 0
}
