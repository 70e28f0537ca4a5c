package dialog

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.online_pay.OnlinePayViewModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.base.BaseActivity
import com.fensaren.module_common.ui.view.LoadingView
import com.fensaren.module_common.ui.view.NewButtonArrangement

/*
 * The dialogs of the online pay page (checkout.onlinepay.ui.OnlinePayPage).
 */

/** Progress while the payment is created or its QR code loads. */
object PayLoadingDialog {
    @Composable
    fun Content() {
        val model: OnlinePayViewModel = viewModel()
        if (model.checking.value || model.loadState.value == LoadState.Loading) LoadingView()
    }
}

/** The payment failed (dialog.PayFailedDialog). */
object PayFailedDialog {
    @Composable
    fun PayFailedContent() = dialog.PayFailedDialog()
}

/** The payment was made too late (dialog.PayLateDialog). */
object PayLateDialog {
    @Composable
    fun PayLateContent() = dialog.PayLateDialog()
}

/** The QR code timed out ([timeout] set): OK closes the page. */
@Composable
fun TimeoutDialog(timeout: MutableState<Boolean>) {
    if (!timeout.value) return
    val activity = LocalContext.current as? Activity
    com.fensaren.module_common.ui.view.NewCommonDialog(
        show = true,
        title = stringResource(R.string.common_notice),
        message = stringResource(R.string.online_pay_timeout),
        arrangement = NewButtonArrangement.Single,
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        onFirst = {
            timeout.value = false
            activity?.finish()
        },
        onDismissRequest = {},
    )
}

/**
 * The payment went through: the cashier may print the payment code (choose a printer) or close
 * the page (the checkout is told through OnlinePayViewModel.paySuccess).
 */
object ReceiptPrinter {
    @Composable
    fun Content() {
        val model: OnlinePayViewModel = viewModel()
        if (!model.paidStatus.value || model.printerConnected.value) return
        val activity = LocalContext.current as? BaseActivity
        com.fensaren.module_common.ui.view.NewCommonDialog(
            show = true,
            title = stringResource(R.string.online_pay_paid),
            message = stringResource(R.string.online_pay_print_receipt),
            confirmText = stringResource(R.string.common_print),
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
            onFirst = { model.printerConnected.value = true },
            onCancel = {
                model.paidStatus.value = false
                activity?.let { model.paySuccess(it) }
            },
            onDismissRequest = {},
        )
    }
}

/** The payment is still pending: check again or keep waiting. */
@Composable
fun AddNewAddressContent() {
    val model: OnlinePayViewModel = viewModel()
    if (!model.pendingStatus.value) return
    com.fensaren.module_common.ui.view.NewCommonDialog(
        show = true,
        title = stringResource(R.string.common_notice),
        message = stringResource(R.string.online_pay_pending),
        onFirst = {
            model.pendingStatus.value = false
            model.queryOnlinePay()
        },
        onCancel = { model.pendingStatus.value = false },
        onDismissRequest = { model.pendingStatus.value = false },
    )
}

/** Progress while the page loads ([loading] set). */
object DishPriceView {
    @Composable
    fun Content(loading: MutableState<Boolean>) {
        if (loading.value) LoadingView()
    }
}

/** CommonDialogTiny with its body given as [content]. */
@Composable
fun CommonDialogTiny(
    visible: Boolean = true,
    title: String? = null,
    primaryButtonText: String? = null,
    secondaryButtonText: String? = null,
    buttonArrangement: com.fensaren.module_common.ui.screen2.components.Screen2TinyButtonArrangement,
    autoDismissOnPrimary: Boolean = false,
    onPrimaryClick: (() -> Unit)? = null,
    onSecondaryClick: (() -> Unit)? = null,
    onDismissRequest: () -> Unit,
    content: @Composable () -> Unit,
) = CommonDialogTiny(
    visible = visible,
    title = title,
    primaryButtonText = primaryButtonText,
    secondaryButtonText = secondaryButtonText,
    buttonArrangement = buttonArrangement,
    autoDismissOnPrimary = autoDismissOnPrimary,
    onPrimaryClick = onPrimaryClick,
    onSecondaryClick = onSecondaryClick,
    onDismissRequest = onDismissRequest,
    contentView = content,
)
