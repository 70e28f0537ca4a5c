/*
 * Renders the amount-due row of a paid bill inside a lazy list from the model's paidAmount, with
 * the amount-due label and a text style sized from getScaleValue(20).
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.BillOrderModel
import theme.AppColors
import theme.AppTypography

class PaidBillDueItem(
    private val model: BillOrderModel
) {
    @Composable
    fun LazyItemScope.renderAmountDueRow() {
        // Unlike the change, round-down and total rows, no fare field is read here, so a bill
        // without a fare does not change this amount.
        priceItemView(
            model.paidAmount.value,
            stringResource(R.string.print_amount_due),
            AppTypography.baseTextStyle().copy(
                color = AppColors.textColor(),
                fontSize = getScaleValue(20).sp
            )
        )
    }
}
