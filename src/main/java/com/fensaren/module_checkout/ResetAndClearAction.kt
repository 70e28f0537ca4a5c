/*
 * A function value that clears the bill's keyword and input, moves the second screen to price
 * confirmation, resets the view model's state and shows the panel.
 */
package com.fensaren.module_checkout

import com.fensaren.module_checkout.ui.view.screen2.Screen2PageKeys

class ResetAndClearAction(val activity: BillActivity) : () -> Unit {
    override fun invoke() {
        activity.billViewModel.keyWord = ""
        activity.billViewModel.inputEnabled = false
        activity.billViewModel.pageHolder.page.value = Screen2PageKeys.confirmPrice // to confirm price page when we call action.
        activity.billViewModel.resetState()
        activity.billViewModel.isPanelVisible = true
    }
}
