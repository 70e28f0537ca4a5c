package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.runtime.Composable
import com.fensaren.module_checkout.view_model.BillSuccessInfo

/**
 * The paid page of the main screen's customer display, from the bill's state as the checkout
 * posted it (main_event_bill_success): the amount received; no receipt question.
 */
@Composable
fun billSuccess(state: Screen2UiState) {
    val result = state.getCheckoutResult().value
    billSuccess(
        BillSuccessInfo(paidAmount = result?.backend_receive_amount ?: 0L),
        showAction = false
    )
}
