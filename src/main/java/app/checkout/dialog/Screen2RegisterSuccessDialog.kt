/*
 * Shows a success-styled tiny dialog saying registration worked and the user became a member. Its
 * single OK button calls onConfirm, and dismissing the dialog calls onDismiss.
 */
package app.checkout.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.register.Screen2CommonDialogTiny
import com.fensaren.module_checkout.R
import com.fensaren.module_common.ui.screen2.components.Screen2TinyButtonArrangement
import com.fensaren.module_common.ui.screen2.components.Screen2TinyType

@Composable
fun RegisterSuccessDialog(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    Screen2CommonDialogTiny(
        appearance = true,
        tinyType = Screen2TinyType.Success,
        title = stringResource(id = R.string.cds_register_success),
        message = stringResource(id = R.string.cds_became_member_tip),
        confirmText = stringResource(id = R.string.common_ok),
        maxLines = 3,
        buttonArrangement = Screen2TinyButtonArrangement.Single,
        onConfirm = onConfirm,
        onDismiss = onDismiss
    )
}
