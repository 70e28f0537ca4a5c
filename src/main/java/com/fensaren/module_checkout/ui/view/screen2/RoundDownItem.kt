/*
 * Renders the round-down row of a bill. It shows the fare's round-down total with a sign chosen
 * from that total.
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

class RoundDownItem (
    private val model : BillOrderModel
) {
    @Composable
    fun renderRoundDown(scope: LazyItemScope) {
        // The price falls back to 0 when there is no fare. A positive total gets the prefix "-",
        // and zero or a negative total gets "+". For example, 30 is shown with "-" and 0 with "+".
        priceItemView(
            price = model.bill?.fare?.round_down_total ?: 0L,
            description = stringResource(R.string.new_print_round_down),
            textStyle = AppTypography.bodyStyle().copy(
                color = AppColors.primaryText(),
                fontSize = getScaleValue(20).sp,
            ),
            // No sign when the bill has no fare
            prefix = model.bill?.fare?.let { if (it.round_down_total > 0) "-" else "+" },
        )
    }
}
