/*
 * Shows a dialog with a success icon after an SMS is sent, inviting the customer to sign up as a
 * member. It keeps no state. Confirm, cancel and dismiss go straight to the caller's callbacks,
 * and the buttons are stacked vertically.
 */
package app.checkout.smsinput

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dialog.CommonDialogTiny
import com.fensaren.module_checkout.R
import com.fensaren.module_common.ui.screen2.components.Screen2TinyButtonArrangement
import com.fensaren.module_common.ui.screen2.components.Screen2TinyType

@Composable
fun ShowSmsSendSuccessDialog(
    onDismiss: () -> Unit,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
) {
    // maxLines = 10 lets the longer membership description wrap over several lines.
    CommonDialogTiny(
        visible = true,
        title = stringResource(R.string.cds_sent_success),
        description = stringResource(R.string.cds_join_member_tip),
        iconType = Screen2TinyType.Success,
        maxLines = 10,
        primaryButtonText = stringResource(R.string.cds_sign_up_now),
        secondaryButtonText = stringResource(R.string.cds_no_thanks),
        buttonArrangement = Screen2TinyButtonArrangement.Vertical,
        onPrimaryClick = onConfirm,
        onSecondaryClick = onCancel,
        onDismissRequest = onDismiss,
    )
}
