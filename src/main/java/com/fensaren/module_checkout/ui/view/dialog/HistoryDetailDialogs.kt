package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.runtime.Composable
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel

/** The bill picker of the history detail's receipts; onSelect gets the picked bill's position. */
@Composable
fun OrderSelectBillDialog(
    title: String,
    billList: List<OrderDetailBillModel>,
    onDismiss: () -> Unit,
    onSelect: (Int) -> Unit,
) {
    OrderSelectBillDialogView(title, billList, onSelect, onDismiss)
}

/** The tips input of a history order (the same keypad dialog the shift detail uses). */
@Composable
fun TipsInputDialog(viewModel: BillViewModel, calculatorViewModel: CalculatorViewModel) {
    com.fensaren.module_home.change_schedule.shift_detail.view.TipsInputInShiftDialog(viewModel, calculatorViewModel)
}
