/*
 * Renders a lazy-list row with the bill's change total, labelled print_change in white body text,
 * through callBillPaidItemView.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.BillOrderModel
import theme.AppTypography

class ChangeAmountItem(private val order: BillOrderModel?) {
    @Composable
    fun renderChangeRow(scope: LazyItemScope) {
        // A null order, bill, fare or change_total shows 0 rather than dropping the row.
        val changeAmount = order?.bill?.fare?.change_total ?: 0L
        val text = stringResource(R.string.print_change)
        val labelStyle = AppTypography.body.copy(color = Color.White)
        callBillPaidItemView(changeAmount, text, labelStyle)
    }
}
