/*
 * Tax-exempt detail dialog that is always shown while composed, so callers hide it by leaving it
 * out of composition.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog

@Composable
fun TaxExemptDetailDialog(onDismissRequest: () -> Unit) {
    // The title comes from module_common's resources rather than checkout's. Closing and
    // cancelling both call onDismissRequest, so a caller cannot tell the two apart.
    NewCommonDialog(
        show = true,
        title = stringResource(R.string.prmission_details),
        iconRes = 0,
        buttonArrangement = NewButtonArrangement.None,
        showClose = true,
        onDismissRequest = {
            onDismissRequest.invoke()
        },
        onCancel = {
            onDismissRequest.invoke()
        },
        extraContent = ComposableSingletons.detailContent,
    )
}
