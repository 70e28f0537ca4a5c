/*
 * Clears the bill error, runs a silent bill refresh, then sets refreshState to null after the
 * refresh returns.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel

class BillRefreshLambda(private val billModel: BillViewModel) {
    suspend fun run() {
        billModel.clearError()
        billModel.refreshBill(silent = true)
        billModel.refreshState.value = null
    }
}
