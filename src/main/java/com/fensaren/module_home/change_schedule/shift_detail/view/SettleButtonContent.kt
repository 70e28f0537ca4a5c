/*
 * Supplies the content of the settle button. It implements the `RowScope` composable-lambda shape,
 * so an instance can be passed as a button's content, and draws the localised settle label. When
 * highlighted, the text is white; otherwise it uses the app's primary text colour.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.fensaren.module_home.R
import theme.AppColors
import theme.AppTypography

class SettleButtonContent(
    private val highlighted: Boolean,
) :
    @Composable (RowScope, Composer, Int) -> Unit {
    @Composable
    override fun invoke(
        p1: RowScope,
        p2: Composer,
        p3: Int
    ) {
        Text(
            text = stringResource(R.string.payment_settle),
            style = AppTypography.body().copy(
                color = if (highlighted) Color.White else AppColors.textPrimary()
            )
        )
    }
}
