/*
 * Runs as a no-argument callback once tips are submitted. It clears the pending flag and the
 * amount input, and asks the view model to update for this transaction's id.
 */
package app.transaction.view

import androidx.compose.runtime.MutableState
import com.fensaren.data.order.model.transaction.OrderTransactionDetailModel
import com.fensaren.module_common.ui.amount_input.AmountInputViewModel
import com.fensaren.module_order_list.transaction.TransactionTipsViewModel

class TipsSubmitAction(
    private val viewModel: TransactionTipsViewModel,
    private val amountViewModel: AmountInputViewModel,
    private val transaction: OrderTransactionDetailModel,
    private val submitting: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        submit()
    }

    fun submit() {
        viewModel.setPending(false)
        amountViewModel.clearAll()
        viewModel.updateTransaction(transaction.id)
        // The submitting flag is cleared only after the update call has been made.
        submitting.value = false
    }
}
