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

/** Sets the "device list expanded" flag. */
fun setDeviceListExpanded(state: MutableState<Boolean>, expanded: Boolean) {
    state.value = expanded
}

/** Sets a dialog/state flag. */
fun setStateFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/** Sets a check mark. */
fun updateChecked(state: MutableState<Boolean>, checked: Boolean) {
    state.value = checked
}

@JvmName("updateCheckedOn")
fun MutableState<Boolean>.updateChecked(checked: Boolean) {
    value = checked
}

@JvmName("setFlagSetOn")
fun MutableState<Boolean>.setFlagSet(value: Boolean) {
    this.value = value
}

/** The WyndMe settlement list (the common list with the WyndMe parts). */
@Composable
fun wyndMeShiftSettlementListView() {
    WyndMeShiftSettlementListContentView()
}
