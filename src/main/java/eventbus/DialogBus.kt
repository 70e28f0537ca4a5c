package eventbus

import app.common.ui.CommonToastState
import app.common.ui.ConfirmDialogParams
import com.fensaren.module_common.ui.screen2.components.Screen2TinyButtonArrangement

/** A customer-screen confirm dialog: [title] and [message] shown, its three actions. */
typealias DialogModel = ConfirmDialogParams

/** The confirm dialog under the argument names the order page uses. */
fun DialogModel(
    title: String,
    message: String,
    buttonArrangement: Screen2TinyButtonArrangement,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    onDismiss: () -> Unit,
): ConfirmDialogParams = ConfirmDialogParams(
    description = title,
    secondaryDescription = message,
    buttonArrangement = buttonArrangement,
    onConfirm = onConfirm,
    onCancel = onCancel,
    onDismissRequest = onDismiss,
)

/** Dialogs and toasts of the customer screens (CommonToastState). */
object DialogBus {
    fun showDialog(model: ConfirmDialogParams) = CommonToastState.showConfirmDialog(model)

    fun showToast(text: String) = CommonToastState.displayToast(text)
}
