/*
 * Represents the pay channel chosen at checkout, with its calculator input held in Compose state
 * and new-input mode on by default. Its helpers read the channel codes, two of them accepting a
 * null receiver, and the third-party rule is shared with PaymentModel.
 */
package com.fensaren.module_checkout.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_checkout.R
import app.common.util.StringResUtils

// selected payment channel model
data class PaymentSelectModel(
    val paymentName: String,
    val calculatorOutputModel: MutableState<CalculatorOutputModel> = mutableStateOf(
        CalculatorOutputModel(isNewInput = true)
    ),
    var isFirstSelect: Boolean = false,
    val enum: String = "",
    val method_enum: String = "",
    var sub_charge: String = "",
    var sub_charge_name: String = "",
    var dualPriceType: String = "",
    val isDebit: Boolean = false,
    val assignChannel: Boolean = false,
)

fun PaymentSelectModel?.getPayChannel(): String {
    /**
     * Prefers enum and falls back to paymentName, then "". For example, enum "" with name "Cash"
     * gives "Cash".
     */
    return this?.enum.takeIf { !it.isNullOrEmpty() } ?: this?.paymentName.orEmpty()
}

fun PaymentSelectModel?.getPaySubChannel(): String {
    return this?.method_enum.orEmpty()
}

/**
 * Covers fewer channels than PaymentModel's version, so dime and gift_card fall through to
 * paymentName here.
 */
fun PaymentSelectModel.getPaymentName(): String {
    return when (this.enum) {
        "cash" -> StringResUtils.getStringResource(R.string.print_cash)
        "balance" -> StringResUtils.getStringResource(R.string.reload_balance)
        "ghl", "ezetap", "rm" -> {
            when (this.method_enum) {
                "h2h", "quick_pay" -> StringResUtils.getStringResource(R.string.ghl_pay_e_wallet_qr)
                "terminal_wallet" -> {
                    "Duitnow"
                }
                else -> StringResUtils.getStringResource(R.string.ghl_pay_credit_debit_card)
            }
        }

        else -> this.paymentName
    }
}

/**
 * Only Stripe or Sunbay with the "pos" sub-channel qualify.
 */
fun PaymentSelectModel.isCancellableWhilePending(): Boolean {
    return (this.enum == "stripe" && this.method_enum == "pos")
            || (this.enum == "sunbay" && this.method_enum == "pos")
}

/**
 * Follows the same rule as PaymentModel.isThirdPartyPayment.
 */
fun PaymentSelectModel.isThirdPartyPayment(): Boolean {
    return this.enum in refund_not_support_list && this.method_enum.isNotEmpty()
}
