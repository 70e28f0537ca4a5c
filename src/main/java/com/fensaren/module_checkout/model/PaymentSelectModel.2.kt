package com.fensaren.module_checkout.model

import com.fensaren.module_checkout.R
import util.StringResolver

fun PaymentSelectModel?.getPayChannel(): String {
    // An empty enum counts as missing, so paymentName is used instead; a null receiver yields an
    // empty string.
    return this?.enum.takeIf { !it.isNullOrEmpty() } ?: this?.paymentName.orEmpty()
}

fun PaymentSelectModel?.getPaySubChannel(): String {
    return this?.method_enum.orEmpty()
}

fun PaymentSelectModel.getPaymentName(): String {
    return when (this.enum) {
        "cash" -> StringResolver.getStringResource(R.string.print_cash)
        "balance" -> StringResolver.getStringResource(R.string.reload_balance)
        "ghl", "ezetap", "rm" -> {
            // These channels share one label set keyed by method_enum; any unlisted method,
            // including empty, gets the card label.
            when (this.method_enum) {
                "h2h", "quick_pay" -> StringResolver.getStringResource(R.string.ghl_pay_e_wallet_qr)
                "terminal_wallet" -> {
                    "Duitnow"
                }
                else -> StringResolver.getStringResource(R.string.ghl_pay_credit_debit_card)
            }
        }

        else -> this.paymentName
    }
}

fun PaymentSelectModel.isCancellableWhilePending(): Boolean {
    return (this.enum == "stripe" && this.method_enum == "pos")
            || (this.enum == "sunbay" && this.method_enum == "pos")
}

fun PaymentSelectModel.isThirdPartyPayment(): Boolean {
    return this.enum in refund_not_support_list && this.method_enum.isNotEmpty()
}
