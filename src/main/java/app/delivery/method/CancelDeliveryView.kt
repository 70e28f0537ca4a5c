/*
 * Shows a confirmation dialog for cancelling a delivery, whose body holds two buttons of its own
 * in place of the dialog's standard buttons. Only the first button calls onCancelDelivery. The
 * second button, the dialog's dismiss request and its cancel action all call onDismissRequest. The
 * dialog never hides itself, so the caller closes it by no longer composing this function.
 */
package app.delivery.method

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_crm.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import app.ui.button.CommonButton

@Composable
fun CancelDeliveryView(
    onCancelDelivery: () -> Unit,
    onDismissRequest: () -> Unit
) {
    // The first argument is the constant true, so whether the dialog shows depends only on whether
    // the caller composes this function.
    NewCommonDialog(true,
        title = stringResource(R.string.cancel_delivery),
        textContent = stringResource(R.string.cancel_delivery_tips),
        buttonArrangement = NewButtonArrangement.None,
        useCustomContent = true,
        onDismissRequest = onDismissRequest,
        onCancel = onDismissRequest) {
        Spacer(modifier = Modifier.size(40.dp))
        // Both buttons carry weight 1f, so they split equally the row width left after the 20.dp
        // gap.
        Row(horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.Top) {
            CommonButton(backgroundColor = AppColors.cancelButtonBackground(),
                text = stringResource(com.fensaren.module_delivery.R.string.cancel_delivery),
                textStyle = AppTypography.buttonTextStyle().copy(color = AppColors.buttonTextColor()),
                modifier = Modifier
                    .weight(1f)
                    .height(60.dp)
                    .clip(AppShapes.buttonShape())) {
                // This button does not call onDismissRequest, so closing the dialog after a cancel
                // is up to the caller's onCancelDelivery handler.
                onCancelDelivery()
            }
            CommonButton(backgroundColor = AppColors.continueButtonBackground(),
                text = stringResource(com.fensaren.module_delivery.R.string.continue_delivery),
                textStyle = AppTypography.buttonTextStyle().copy(color = AppColors.buttonTextColor()),
                modifier = Modifier
                    .weight(1f)
                    .height(60.dp)
                    .clip(AppShapes.buttonShape())) {
                // Continuing the delivery is handled exactly like dismissing the dialog.
                onDismissRequest()
            }
        }
    }
}
