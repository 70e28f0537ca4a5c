/*
 * Payment failure dialog button labels, kept as composable lambdas in one object so the dialog
 * reuses the same instances on each recomposition. Both use body style but differ in text color.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.fensaren.module_checkout.R
import theme.textBody
import theme.textPrimary

/**
 * Button contents of the payment failure dialog.
 */
internal object PaymentFailDialogViewSingletons {
    /**
     * Label for retrying, drawn in the theme's primary text color.
     */
    val retryButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_retry),
            style = textBody().copy(color = textPrimary()),
        )
    }

    /**
     * Label for acknowledging the failure; the text is fixed to white rather than the theme's
     * primary text color used for the retry label.
     */
    val gotItButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_get_it),
            style = textBody().copy(color = Color.White),
        )
    }
}
