/*
 * Places an order on the shared OrderBaseViewModel from a DeJaVoo payment result, but only when
 * shouldPlaceOrder is true; otherwise handle() does nothing. The result's card and transaction
 * fields, the manager's TPN and fixed labels go to OrderBaseViewModel.placeOrderAndNotify, whose
 * trailing block updates bar-tab state.
 */
package com.fensaren.module_order.common.view_model

import com.blankj.utilcode.util.Utils
import com.fensaren.data.pay.dejavoo.model.DeJaVooResultModel
import app.util.AmountFormatter

/**
 * Handler for DeJaVoo payment results
 */
class DeJaVooResultHandler(
    private val shouldPlaceOrder: Boolean,
    private val result: DeJaVooResultModel?,
    private val viewModel: OrderBaseViewModel
) {
    /**
     * Handle DeJaVoo payment result and place order if needed
     */
    suspend fun handle() {
        if (shouldPlaceOrder) {
            // A missing result or total falls back to "0", so price is computed from that string.
            var price = AmountFormatter.toCents(result?.totalAmount ?: "0", 100.0)

            viewModel.ordering.value = false

            // Place order with complete payment details
            val application = Utils.getApp()
            // Each absent result field is passed as an empty string, and rrn is passed in two
            // positions.
            OrderBaseViewModel.placeOrderAndNotify(
                viewModel,
                application,
                result?.rrn ?: "",
                result?.transactionId ?: "",
                result?.last4Digits ?: "",
                result?.cardType ?: "",
                viewModel.dejavooManager?.tpn ?: "", // TPN
                "credit",
                result?.authCode ?: "",
                result?.transactionMode ?: "",
                price,
                "spin",
                "deeplink",
                result?.rrn ?: "",
            ) {
                // Resets payment state, marks the email as "auth", clears submitState, stores
                // price as the bar-tab amount and passes it to the pre-auth success callback if
                // one is set.
                viewModel.onPaymentReset()
                viewModel.customerEmail.value = "auth"
                viewModel.submitState.value = false
                viewModel.barTabAmount.value = price
                viewModel.barTabPreAuthOperation?.successOperation?.invoke(price)
            }
        }
    }
}
