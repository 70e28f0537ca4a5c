/*
 * Shows a blocking yes/no prompt inside the shared NewCommonDialog, with an icon, a centered title
 * and a centered message stacked in the dialog body. The caller's onDismiss is wired to the "no"
 * button and onConfirm to the "yes" button, so either choice reaches the caller only through those
 * clicks. The dialog header always shows the common notice string, while title and message fill
 * the body and default to the two no-response tip strings.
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

@Composable
fun AwaitingPaymentRetryPayDialog(
    title: String = stringResource(R.string.ecr_no_response_tips_1),
    message: String = stringResource(R.string.ecr_no_response_tips_2),
    onDismiss: () -> Unit = {},
    onConfirm: () -> Unit = {},
) {

    // Back press and outside taps are turned off and the dialog-level dismiss is an empty lambda,
    // so the prompt stays open until one of the two buttons is pressed.
    NewCommonDialog(
        true,
        onDismiss = {},
        rightButtonText = stringResource(R.string.common_yes),
        leftButtonText = stringResource(R.string.common_no),
        title = stringResource(R.string.common_notice),
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        onLeftButtonClick = onDismiss,
        onRightButtonClick = onConfirm,
    ) {

        Column(
            Modifier.fillMaxWidth(), Arrangement.Top, Alignment.CenterHorizontally
        ) {

            // A null content description marks the icon as decorative, so accessibility services
            // do not announce it.
            Image(
                painterResource(id = R.drawable.ic_toast_tips),
                null,
                Modifier.size(60.dp)
            )

            // Gaps of 16, 10 and 40 dp set the spacing after the icon, after the title and after
            // the message.
            Spacer(Modifier.height(16.dp))

            // title
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = title,
                textAlign = TextAlign.Center,
                style = AppTypography.title().copy(color = AppColors.textPrimary()),
            )

            Spacer(Modifier.height(10.dp))

            Text(
                modifier = Modifier.fillMaxWidth(),
                text = message,
                textAlign = TextAlign.Center,
                style = AppTypography.body().copy(color = AppColors.textSecondary())
            )

            Spacer(Modifier.height(40.dp))
        }
    }
}
