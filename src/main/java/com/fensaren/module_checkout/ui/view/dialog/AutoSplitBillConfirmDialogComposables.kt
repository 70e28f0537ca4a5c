/*
 * Defines two reusable composable button labels, No and Yes, that show localized text in the
 * shared button text style and color. Each takes a RowScope receiver, so it fits row-based content
 * slots such as a Material Button's content.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import theme.AppColors2
import theme.AppTypography
import com.fensaren.module_checkout.R

object AutoSplitBillConfirmDialogComposables {
    /**
     * Held as a lambda value rather than a function, so callers can pass it straight into a slot
     * parameter.
     */
    val noButtonLabel: @Composable (RowScope.() -> Unit) = {
        Text(
            stringResource(R.string.common_no), style = AppTypography.buttonTextStyle().copy(
                color = AppColors2.buttonText()
            )
        )
    }
    val yesButtonLabel: @Composable (RowScope.() -> Unit) = {
        Text(
            stringResource(R.string.common_yes), style = AppTypography.buttonTextStyle().copy(
                color = AppColors2.buttonText()
            )
        )
    }
}
