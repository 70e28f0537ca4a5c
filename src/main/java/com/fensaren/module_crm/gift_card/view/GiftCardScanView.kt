/*
 * Shows the physical gift card dialog with no buttons, and its body is the scanContent held by
 * GiftCardScanSingletons.instance.
 */
package com.fensaren.module_crm.gift_card.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_crm.R

@Composable
fun GiftCardScanView(
    onDismissRequest: () -> Unit
) {
    // Submit and dismiss both call onDismissRequest, and a click outside the dialog does not
    // dismiss it.
    NewCommonDialog(
        true,
        true,
        TITLE = stringResource(id = R.string.gift_card_physical_gift_card),
        newButtonArrangement = NewButtonArrangement.None,
        dialogProperties = DialogProperties(
            dismissOnClickOutside = false
        ),
        handleBack = true,
        FUNCTION_SUBMIT = onDismissRequest,
        FUNCTION_DISMISS = onDismissRequest,
        content = GiftCardScanSingletons.instance.scanContent
    )
}
