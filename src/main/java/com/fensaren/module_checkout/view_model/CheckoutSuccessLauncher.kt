/*
 * Function object that runs CheckoutSuccessCoroutine inside the view model's scope with the same
 * bill and payment arguments, so the cancel-and-finish work happens asynchronously.
 */
package com.fensaren.module_checkout.view_model

import androidx.lifecycle.viewModelScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

private class CheckoutSuccessLauncher(
    private val viewModel: BillViewModel,
    private val billId: String,
    private val isCashPayment: Boolean,
    private val isSplitBill: Boolean,
    private val amount: Long,
    private val payingInfo: String,
    private val unpaidDishNames: Ref.ObjectRef<List<String>>,
    private val hasUnpaid: Boolean,
) : () -> Unit {
    override fun invoke() {
        // invoke returns at once; the launched work is cancelled along with viewModelScope when
        // the view model is cleared.
        viewModel.viewModelScope.launch {
            CheckoutSuccessCoroutine(
                viewModel, billId, isCashPayment, isSplitBill, amount,
                payingInfo, unpaidDishNames, hasUnpaid,
            )()
        }
    }
}
