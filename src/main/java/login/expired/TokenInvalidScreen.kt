/*
 * Shows a login-expired dialog with one OK button that back press and outside taps cannot dismiss,
 * and reports confirmation through onClick.
 */
package login.expired

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_common.ui.view.CommonDialog
import com.fensaren.module_login.R

@Composable
fun TokenInvalidPage(
    onClick: () -> Unit
) {
    // Visible on first composition; once a callback clears it, the dialog stays hidden while this
    // remembered state lives.
    val showDialog = remember { mutableStateOf(true) }
    // The flag is cleared before onClick runs; onDismissClick hides the dialog without calling
    // onClick.
    CommonDialog(
        showDialog.value,

        buttonArrangement = ButtonArrangement.Single,
        contentText = stringResource(R.string.login_status_has_expired),
        confirmButtonText = stringResource(R.string.common_ok),
        dialogProperties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        onConfirmClick = {
            showDialog.value = false
            onClick()
        },
        onDismissClick = {
            showDialog.value = false
        }
    )
}
