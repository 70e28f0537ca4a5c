/*
 * Exit split-bill confirm dialog button labels, kept as composable lambdas in one object so every
 * recomposition receives the same lambda instances. Both labels draw a localized string in body
 * style with the primary text color.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.module_checkout.R
import theme.textBody
import theme.textPrimary

/**
 * Button contents of the exit split-bill confirm dialog.
 */
internal object ExitSplitBillConfirmDialogSingletons {
    /**
     * Label for the declining button; the dialog places it inside the button's RowScope.
     */
    val noButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_no),
            style = textBody().copy(color = textPrimary()),
        )
    }

    val confirmButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.pay_dialog_confirm),
            style = textBody().copy(color = textPrimary()),
        )
    }
}
