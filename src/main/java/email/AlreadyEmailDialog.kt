/*
 * Shows a confirmation dialog that displays an email address and asks whether to use it, passing
 * the yes, change and dismiss actions through to NewCommonDialog.
 */
package email

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ui.view.NewCommonDialog
import theme.AppColors
import theme.AppTypography

/**
 * onDismiss defaults to onChangeEmail, so closing the dialog without passing a handler behaves
 * like choosing to change the address; the other two callbacks default to doing nothing.
 */
@Composable
fun AlreadyEmailDialog(
    email: String,
    onConfirm: () -> Unit = {},
    onChangeEmail: () -> Unit = {},
    onDismiss: () -> Unit = onChangeEmail,
) {
    NewCommonDialog(
        true,
        title = stringResource(com.fensaren.project_common.R.string.email_tips_tishi),
        yesTxt = stringResource(com.fensaren.module_common.R.string.common_yes),
        noTxt = stringResource(com.fensaren.module_common.R.string.common_no),
        showNoButton = true,
        onConfirm = onConfirm,
        onChangeEmail = onChangeEmail,
        onDismiss = onDismiss,
    ) {
        // Stacks the address above the question, both centred, with 16dp between them.
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                email,
                style = AppTypography.titleStyle().copy(color = AppColors.primaryColor()),
                textAlign = TextAlign.Center
            )
            // The 40dp bottom padding leaves extra space below the question inside the dialog
            // content.
            Text(
                stringResource(com.fensaren.project_common.R.string.email_use_this_address),
                modifier = Modifier
                    .padding(bottom = 40.dp),
                style = AppTypography.linkStyle().copy(color = AppColors.primaryColor()),
                textAlign = TextAlign.Center
            )
        }
    }
}
