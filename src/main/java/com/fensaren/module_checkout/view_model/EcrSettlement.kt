package com.fensaren.module_checkout.view_model

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * After the LAN terminal approved a payment whose success dialog was shown: checks the bill out at
 * the backend with the amounts of that terminal payment.
 */
internal fun onSettlementSuccess(viewModel: BillViewModel) {
    val payment = viewModel.selectedPayment.value ?: return
    val paying = viewModel.paxEcrPayingModel
    viewModel.viewModelScope.launch {
        viewModel.billCheckoutWith(
            payment,
            amount = paying.requestTransactionAmount,
            tips = paying.requestTipAmount,
            extra = mapOf("payment_no" to paying.requestEcrReferenceNumber),
        )
    }
}
