package com.fensaren.module_checkout.ui.view.screen2

/**
 * The state of the customer display's bill-success page as it travels in the
 * "main_event_bill_success" event (copied into a page's own state with copyTo).
 * The bar tab page reads it; the same class as Screen2UiState.
 */
typealias Screen2BillSuccessState = Screen2UiState
