package com.fensaren.module_checkout.view_model

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.order.model.detail_v2.ext.barTabIsUsePreAuthNow
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.getDualPriceType
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.PaymentModel
import com.fensaren.module_checkout.model.getPaymentName

/**
 * For the balance entry, choosing it is allowed only when the current selection (v3) is not
 * balance. Any other payment name returns canPayWithBalance unchanged.
 */
fun BillViewModel.updateBalanceAvailability(
    paymentName: String,
    canPayWithBalance: Boolean
): Boolean {
    val balanceIndex = K2().indexOfFirst { it.enum == "balance" }
    if (balanceIndex < 0) return canPayWithBalance

    val isCurrentPaymentBalance = v3().value != null &&
            v3().value?.enum == "balance"
    val nextCanPayWithBalance = v3().value == null || !isCurrentPaymentBalance
    return if (K2()[balanceIndex].getPaymentName() == paymentName) {
        nextCanPayWithBalance
    } else {
        canPayWithBalance
    }
}

/**
 * Keeps at most one "balance" entry in K2. It is replaced in place, removed when disabled, or
 * added at the front.
 */
fun BillViewModel.syncBalancePayment() {
    val balancePayment = createBalancePayment(Z2().value)
    val balanceIndex = K2().indexOfFirst { it.enum == "balance" }

    if (balancePayment == null) {
        if (balanceIndex >= 0) K2().removeAt(balanceIndex)
        return
    }

    if (balanceIndex >= 0) {
        K2()[balanceIndex] = balancePayment
    } else if (K2().isEmpty()) {
        K2().add(balancePayment)
    } else {
        K2().add(0, balancePayment)
    }
}

fun BillViewModel.createBalancePayment(dualPayment: PaymentConfigurationModel?): PaymentModel? {
    // No balance option while the bar tab uses pre-authorization.
    if (!isBalanceEnabled() || L2().barTabIsUsePreAuthNow()) return null

    return PaymentModel(
        name = StringUtils.getString(R.string.reload_balance),
        code = "balance",
        enum = "balance",
        wallet = customerState.customer.value.wallet,
        dualPrice = dualPayment?.getDualPriceType("balance").orEmpty()
    )
}

fun BillViewModel.isBalanceEnabled(): Boolean {
    val cardRequired = e2().d().value
    val balance = e2().b().value.wallet
    // A wallet of 0 or below disables balance even when cardRequired is true.
    return cardRequired && balance > 0
}
