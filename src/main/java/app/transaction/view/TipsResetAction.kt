/*
 * Resets tips entry when invoked as a no-argument callback: it clears the pending flag, clears the
 * amount input, and then asks the view model to update using this transaction's id.
 */
package app.transaction.view

import com.fensaren.data.order.model.transaction.OrderTransactionDetailModel
import com.fensaren.module_common.ui.amount_input.AmountInputViewModel
import com.fensaren.module_order_list.transaction.TransactionTipsViewModel

class TipsResetAction(
    private val viewModel: TransactionTipsViewModel,
    private val amountViewModel: AmountInputViewModel,
    private val transaction: OrderTransactionDetailModel
) : () -> Unit {

    override fun invoke() {
        reset()
    }

    fun reset() {
        viewModel.setPending(false)
        amountViewModel.clearAll()
        viewModel.updateTransaction(transaction.id)
    }
}
