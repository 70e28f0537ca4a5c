/*
 * Renders the total row of a paid bill inside a lazy list as the paid amount plus the fare's
 * round-down total.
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

class PaidBillTotalItem(
    private val model: BillOrderModel
) {
    @Composable
    fun LazyItemScope.renderTotalRow() {
        // Adds the round-down back onto the paid amount, so paid 970 with a round-down of 30 gives
        // 1000; a missing bill or fare adds 0.
        val totalPay = model.paidAmount.value + (model.bill?.fare?.round_down_total ?: 0L)
        priceItemView(
            totalPay,
            stringResource(R.string.common_total),
            AppTypography.baseTextStyle().copy(
                color = AppColors.textColor(),
                fontSize = getScaleValue(20).sp
            )
        )
    }
}
