/*
 * Shows a payment failure dialog on top of NewCommonDialog, with a fixed title and cancel label,
 * an error icon and the caller's failure text centred beneath it. The confirm button depends on
 * showRetry: only an explicit true gives it the query label and routes the press to onConfirm,
 * while false or null gives the retry-payment label and routes it to onRetry. Back press and taps
 * outside do not close the dialog, so the caller closes it through the callbacks.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_checkout.R
import com.fensaren.module_common.ui.view.NewCommonDialog
import theme.AppColors
import theme.AppTypography

/**
 * Because showRetry is tested with == true, null and false take the same retry-payment path.
 */
@Composable
fun AwaitPaymentFailureDialog(
    failureText: String,
    showRetry: Boolean? = null,
    onConfirm: (() -> Unit)? = null,
    onRetry: () -> Unit = {},
    onCancel: () -> Unit = {},
    onDismiss: () -> Unit = {},
) {
    val failureTitle = stringResource(id = R.string.ecr_verification_failed)
    val cancelText = stringResource(id = R.string.common_cancel)
    NewCommonDialog(
        title = failureTitle,
        showCancel = true,
        confirmText = if (showRetry == true) {
            stringResource(id = R.string.ecr_query)
        } else {
            stringResource(id = R.string.ecr_retry_payment)
        },
        cancelText = cancelText,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
        ),
        onConfirm = {
            if (showRetry == true) {
                // onConfirm is optional, so when it is null on the query path, pressing confirm
                // does nothing.
                onConfirm?.invoke()
            } else {
                // onRetry defaults to an empty lambda, so a caller that omits it gets a confirm
                // button with no effect.
                onRetry.invoke()
            }
        },
        onCancel = onCancel,
        onDismissRequest = onDismiss,
        content = {
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                // The icon has no content description, so the failure text below is the only
                // readable message.
                Image(
                    painter = painterResource(id = R.drawable.ic_toast_error),
                    contentDescription = null,
                    modifier = Modifier.size(60.dp)
                )
                Spacer(
                    modifier = Modifier.height(16.dp)
                )
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = failureText,
                    style = AppTypography.body().copy(
                        color = AppColors.primaryText()
                    ),
                    textAlign = TextAlign.Center,
                )
                // The 40.dp gap adds space between the text and the dialog's buttons.
                Spacer(
                    modifier = Modifier.height(40.dp)
                )
            }
        },
    )
}
