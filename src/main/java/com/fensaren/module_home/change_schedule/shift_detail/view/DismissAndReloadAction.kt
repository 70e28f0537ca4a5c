/*
 * A callback that first sets shiftState to false, then asks the view model to run
 * settleDeJaVooTransactions.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

class DismissAndReloadAction(private val viewModel: ShiftViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.shiftState.value = false
        viewModel.settleDeJaVooTransactions()
    }
}
