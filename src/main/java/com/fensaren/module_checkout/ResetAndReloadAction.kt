/*
 * A function value that clears the keyword, switches the second screen to the waiting-payment
 * page, disables input and reloads the order one second later.
 */
package com.fensaren.module_checkout

import androidx.lifecycle.lifecycleScope
import com.fensaren.module_checkout.ui.view.screen2.Screen2PageKeys
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ResetAndReloadAction(val activity: BillActivity) : () -> Unit {
    override fun invoke() {
        activity.billViewModel.keyWord = ""
        activity.billViewModel.pageHolder.page.value =
            Screen2PageKeys.waitPay // to waiting page when we call action.
        activity.billViewModel.inputEnabled = false
        // Launched in the activity's lifecycleScope, so if the activity is destroyed within that
        // second the reload never runs.
        activity.lifecycleScope.launch {
            delay(1000)
            activity.billViewModel.reloadOrder(activity)
        }
    }
}
