/*
 * Renders the round-down row of a paid bill inside a lazy list, with the fare's round-down total
 * and a sign chosen from that total.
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

class PaidBillRoundDownItem(
    private val model: BillOrderModel
) {
    @Composable
    fun LazyItemScope.renderRoundDownRow() {
        // A null bill or fare gives 0.
        val num = model.bill?.fare?.round_down_total ?: 0L
        // The sign is "-" only when the round-down total is positive; zero or a negative total
        // gives "+", so 30 shows "-" and 0 shows "+".
        priceItemView(
            num,
            stringResource(R.string.new_print_round_down),
            AppTypography.baseTextStyle().copy(
                color = AppColors.textColor(),
                fontSize = getScaleValue(20).sp
            ),
            // no sign when the bill has no fare
            model.bill?.fare?.let { if (it.round_down_total > 0L) "-" else "+" }
        )
    }
}
