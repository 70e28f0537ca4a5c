/*
 * Opens the shared dialog with the checkout payment title, no action buttons and an empty body;
 * the close button and the dialog's dismiss both call onClose.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.module_checkout.R
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog

@Composable
fun AwaitingPreAuthDialog(onClose: () -> Unit) {

    NewCommonDialog(
        true,
        onDismiss = onClose,
        title = stringResource(R.string.checkout_payment),
        buttonArrangement = NewButtonArrangement.None,
        showCloseButton = true,
    ) {
    }
}
