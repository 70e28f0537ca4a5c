/*
 * Holds two composable lambdas that render button labels as Text in the body style recoloured to
 * the app text colour. As object properties, each lambda is created once and reused.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.module_checkout.R
import theme.AppColors2
import theme.AppTypography

// Button contents shared by the change-payment-method confirmation dialog.
object ChangePaymentMethodDialogSingletons {

    /**
     * The RowScope receiver lets this be passed directly as a Row-based button's content.
     */
    val noButtonText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_no), style = AppTypography.bodyText()
            .copy(color = AppColors2.text()))
    }

    /**
     * Styled identically to noButtonText so the two buttons match; only the string resource
     * differs.
     */
    val confirmButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.pay_dialog_confirm),
            style = AppTypography.bodyText().copy(color = AppColors2.text())
        )
    }
}
