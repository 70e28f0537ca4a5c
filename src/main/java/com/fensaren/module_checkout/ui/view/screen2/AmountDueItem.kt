/*
 * Renders one lazy-list row that shows the amount given at construction under the amount-due
 * label.
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_checkout.R

import theme.AppColors
import theme.AppTypography

class AmountDueItem (
    private val amount : Long,
) {
    @Composable
    fun renderAmountDue(scope: LazyItemScope) {
        // The amount is shown as given. The body style is recoloured to primary text, and its font
        // size comes from getScaleValue(20) in sp.
        priceItemView(
            price = amount,
            description = stringResource(R.string.print_amount_due),
            textStyle = AppTypography.bodyStyle().copy(
                color = AppColors.primaryText(),
                fontSize = getScaleValue(20).sp,
            )
        )
    }
}
