/*
 * Shows a refund-failed error dialog whenever the shared OrderOperationViewModel holds a status
 * message, with that message as its body. The view model is the only state here: any code that
 * sets statusMessage makes the dialog appear. Both the button and dismiss callbacks set the
 * message back to null, which is what closes the dialog. A tap outside does not close it.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.module_checkout.R
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

import theme.AppColors
import theme.AppTypography

@Composable
fun RefundFailedBillView() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so a status
    // message set by other code under the same owner is seen here.
    val viewModel = viewModel<OrderOperationViewModel>()
    // The dialog is composed only while statusMessage.value is non-null. The non-null text is
    // captured as message for the body.
    viewModel.statusMessage.value?.let { message ->
        NewCommonDialog(
            isNeedTitle = true,
            title = stringResource(R.string.bill_number_refund_failed),
            buttonText = stringResource(R.string.got_it),
            newButtonArrangement = NewButtonArrangement.Single,
            properties = DialogProperties(dismissOnClickOutside = false),
            isNeedButton = true,
            onContactUs = { viewModel.statusMessage.value = null },
            negativeAction = { viewModel.statusMessage.value = null }
        ) {
            // Stacks the icon, the message and the spacers, centred horizontally across the full
            // dialog width.
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    modifier = Modifier
                        .size(60.dp),
                    painter = painterResource(R.drawable.ic_toast_error),
                    contentDescription = null
                )
                Spacer(modifier = Modifier.size(20.dp))
                Text(
                    text = message,
                    color = AppColors.text(),
                    style = AppTypography.body()
                )

                // The trailing 40dp gap leaves space between the message and the dialog's button.
                Spacer(modifier = Modifier.size(40.dp))
            }
        }
    }
}
