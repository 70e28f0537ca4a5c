/*
 * Clears the error, reloads the bill with silent set, and only afterwards sets refreshState back
 * to null.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel

class BillRetryLambda(private val billModel: BillViewModel) {
    suspend fun run() {
        billModel.clearError()
        billModel.refreshBill(silent = true)
        billModel.refreshState.value = null
    }
}
