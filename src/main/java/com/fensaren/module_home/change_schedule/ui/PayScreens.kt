package com.fensaren.module_home.change_schedule.ui

import androidx.compose.runtime.Composable
import com.fensaren.module_home.change_schedule.shift_detail.view.ShiftSettlementBatchDialog
import com.fensaren.module_home.change_schedule.shift_detail.view.ShiftSettlementListView
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

/**
 * DeJaVoo daily settlement: the settlement list when it is the screen itself (onCancelOrder
 * set), and the terminal batch dialog. As a top layer over another channel's list (no
 * onCancelOrder) only the dialog is added.
 */
@Composable
fun DeJaVooPayScreen(shiftViewModel: ShiftViewModel, onCancelOrder: (() -> Unit)? = null) {
    if (onCancelOrder != null) {
        ShiftSettlementListView(onDismiss = onCancelOrder)
    }
    ShiftSettlementBatchDialog()
}

/** Daily settlement of the other channels (PAX, Sunbay, Stripe ...): the list and the batch dialog. */
@Composable
fun DefaultPayScreen(shiftViewModel: ShiftViewModel, onCancelOrder: (() -> Unit)? = null) {
    ShiftSettlementListView(onDismiss = onCancelOrder)
    ShiftSettlementBatchDialog()
}
