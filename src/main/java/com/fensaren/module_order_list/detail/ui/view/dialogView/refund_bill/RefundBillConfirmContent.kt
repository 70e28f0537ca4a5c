/*
 * Composable content listing the view model's refund transactions in a padded, evenly spaced
 * LazyColumn. Each entry is drawn by RefundTransactionItemView with the same canCashRefund flag.
 * The LazyListState comes from the caller, so the scroll position belongs to the caller and
 * survives when this object is rebuilt.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

internal class RefundBillConfirmContent(
    private val state: LazyListState,
    private val model: OrderOperationViewModel,
    private val canCashRefund: Boolean,
) {
    @Composable
    fun Content() {
        // Read during composition, so a new list from the model is shown when this content
        // recomposes.
        val items = model.refundTransactions
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = state,
            contentPadding = PaddingValues(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // No key is given, so rows are identified by their position in the list.
            items(items) { item ->
                RefundTransactionItemView(item, canCashRefund)
            }
        }
    }
}
