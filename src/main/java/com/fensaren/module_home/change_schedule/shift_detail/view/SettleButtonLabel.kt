/*
 * Renders the localized settle text in a row, in white when highlighted and in the theme's primary
 * text color otherwise. The class stores the flag so the label can be passed around as an object
 * and drawn later into a given RowScope.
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

/**
 * Settle button label.
 */
@Composable
 fun RowScope.SettleButtonLabel(highlighted: Boolean) {
    Text(
        text = stringResource(R.string.payment_settle),
        style = AppTypography.bodyMedium().copy(
            color = when {
                highlighted -> Color.White
                else -> AppColors.textPrimary()
            }
        ),
    )
}

class SettleButtonLabel(val highlighted: Boolean) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Forwards the stored flag to the RowScope extension, so this must be called from
        // composable code.
        rowScope.SettleButtonLabel(highlighted = highlighted)
    }
}
