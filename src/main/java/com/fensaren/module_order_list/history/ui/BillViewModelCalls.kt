package com.fensaren.module_order_list.history.ui

import com.fensaren.module_checkout.view_model.BillViewModel

/**
 * Starts the history detail's checkout state fresh (used by change payment method): no error, no
 * payment in progress, nothing keyed in.
 */
internal fun BillViewModel.initBill() {
    clearError()
    resetOfflinePayState()
    resetBillState()
}
