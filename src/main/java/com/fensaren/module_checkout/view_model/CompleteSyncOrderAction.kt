/*
 * Callback that launches processing of a finished bill checkout in the view model's scope. The
 * full-payment and bill-closed flags come from the checkout result.
 */
package com.fensaren.module_checkout.view_model

import androidx.lifecycle.viewModelScope
import com.fensaren.data.checkout.model.isFullyPaid
import kotlinx.coroutines.launch

private class CompleteSyncOrderAction(
    val model: BillViewModel,
    val billCheckoutResult: com.fensaren.data.checkout.model.BillCheckoutResultModel,
    val context: android.content.Context,
    val autoEmail: Boolean?,
) : () -> Unit {
    override fun invoke() {
        // invoke returns at once, and the processing is cancelled if the view model scope ends.
        model.viewModelScope.launch {
            model.processCheckoutResult(
                isFullyPaid = billCheckoutResult.isFullyPaid(),
                billClose = billCheckoutResult.isBillClose,
                context = context,
                isSync = false,
                checkoutRecordId = billCheckoutResult.checkoutRecordId,
                billCheckoutResult = billCheckoutResult,
                autoEmail = autoEmail,
            )
        }
    }
}
