/*
 * Renders the total row of a bill: the payable amount with the fare's round-down total added back
 * onto it.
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

class TotalAmountItem (
    private val model : BillOrderModel
) {
    @Composable
    fun renderTotal(scope: LazyItemScope) {
        // payable.value is converted with toLong(), which truncates any fraction if it is a
        // floating type. The round-down total is then added, or 0 with no fare. For example,
        // payable 970 and round-down 30 give 1000.
        priceItemView(
            price = model.payable.value.toLong() + (model.bill?.fare?.round_down_total ?: 0L),
            description = stringResource(R.string.common_total),
            textStyle = AppTypography.bodyStyle().copy(
                color = AppColors.primaryText(),
                fontSize = getScaleValue(20).sp,
            )
        )
    }
}
