/*
 * Renders the change row of a paid bill inside a lazy list, passing the fare's change total, the
 * change label and a text style sized from getScaleValue(20) to priceItemView.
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

class PaidBillChangeItem(
    private val model: BillOrderModel
) {
    @Composable
    fun LazyItemScope.renderChangeRow() {
        // A null bill or fare falls back to 0, so priceItemView gets a Long, not null.
        val num = model.bill?.fare?.change_total ?: 0L
        priceItemView(
            num,
            stringResource(R.string.print_change),
            AppTypography.baseTextStyle().copy(
                color = AppColors.textColor(),
                fontSize = getScaleValue(20).sp
            )
        )
    }
}
