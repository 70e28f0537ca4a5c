/*
 * Shows a single-button notice driven by lateStatus in OnlinePayViewModel. Confirming it swaps
 * that flag for timeoutStatus, which hands control to whatever observes the timeout state.
 */
package dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.online_pay.OnlinePayViewModel
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_common.ui.view.CommonDialog

@Composable
fun PayLateDialog() {

    val payVm: OnlinePayViewModel = viewModel()

    val showPayLaterDialog = payVm.lateStatus.value

    // Back press and outside taps are disabled. onDismiss only clears lateStatus, while onCancel,
    // labelled with the confirm text, also sets timeoutStatus to true.
    CommonDialog(
        showDialog = showPayLaterDialog,
        onCancel = {
            payVm.lateStatus.value = false
            payVm.timeoutStatus.value = true
        },
        message = stringResource(id = R.string.pay_cancel_tips2),
        title = stringResource(id = R.string.pay_cancel_tips1),
        buttonArrangement = ButtonArrangement.Single,
        cancelText = stringResource(id = R.string.common_confirm),
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        ),
        onDismiss = {
            payVm.lateStatus.value = false
        }
    )
}
