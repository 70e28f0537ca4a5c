/*
 * Renders the change row of a bill, showing the change total taken from the bill's fare.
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

class ChangeItem (
    private val model : BillOrderModel
) {
    @Composable
    fun renderChange(scope: LazyItemScope) {
        // When the bill or its fare is null, the row still shows, with 0 in place of the change
        // total. A missing fare therefore reads the same as zero change.
        priceItemView(
            price = model.bill?.fare?.change_total ?: 0L,
            description = stringResource(R.string.print_change),
            textStyle = AppTypography.bodyStyle().copy(
                color = AppColors.primaryText(),
                fontSize = getScaleValue(20).sp,
            )
        )
    }
}
