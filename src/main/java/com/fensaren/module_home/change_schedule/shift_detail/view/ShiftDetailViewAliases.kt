package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel

/*
 * Shift detail pieces under the names their callers use.
 */

/** The tips entry dialog of the shift detail. */
@Composable
internal fun TipsInputDialog(billViewModel: BillViewModel, calculatorViewModel: CalculatorViewModel) {
    TipsInputInShiftDialog(billViewModel, calculatorViewModel)
}

/** One unsettled transaction row. */
@Composable
fun itemView(index: Int, item: UnSettledTransactionModel) {
    shiftSettlementListItemView(index, item)
}

/** Sets a dialog flag. */
fun setFlagSet(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/** The terminals row of the WalLee settlement list (same builder as the device rows). */
internal typealias ShiftRowBuilder = DeviceRowsBuilder
