/*
 * Renders the settle button's label from the payment_settle string resource in the shared button
 * typography.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.fensaren.module_home.R
import theme.AppColors
import theme.AppTypography

class SettleButtonText(
    private val selected: Boolean,
) {
    @Composable
    fun invoke(button: RowScope) {
        // The color depends on selected: white when true, the theme's secondary text color when
        // false. The rest of the buttonText style is kept through copy.
        Text(
            text = stringResource(R.string.payment_settle),
            style = AppTypography.buttonText().copy(
                color = if(selected) Color.White else AppColors.secondaryText(),
            ),
        )
    }
}
