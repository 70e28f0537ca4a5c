/*
 * Renders three overlays from the shared CommonToastState: a loading view, a toast and a dialog.
 * Each one draws nothing while its part of that state is unset, so showing or hiding an overlay
 * means writing that state. The toast closes through ClearToastAction, which empties the message
 * checked here.
 */
package app.register

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import app.common.ui.CommonToastState
import app.ui.theme.AppColors2
import com.fensaren.hardware.screen2.getScaleValue
import dialog.CommonDialogTiny

@Composable
fun CommonLoadingViewForScreen2MainEvent() {
    // Nothing is drawn unless visible is true. Non-blank toastText selects the text variant, while
    // blank or whitespace-only text such as "  " falls back to the plain loading view.
    if (CommonToastState.visible.value) {
        if (CommonToastState.toastText.value.isNotBlank()) {
            loadingViewWithText(toastText = CommonToastState.toastText.value)
        } else {
            loadingView()
        }
    }
}

@Composable
fun CommonToastForScreen2MainEvent() {
    // A blank message hides the toast, and ClearToastAction closes it by setting the message to
    // "".
    if (CommonToastState.toastMessage.value.isNotBlank()) {
        CommonToast(
            toastText = CommonToastState.toastMessage.value,
            iconId = CommonToastState.toastIconRes,
            toastSize = CommonToastState.toastSize,
            clearToast = ClearToastAction.instance
        )
    }
}

@Composable
fun CommonDialogForScreen2MainEvent() {
    // Null dialogParams means no dialog. Any non-null value shows one, since showDialog is always
    // passed as true.
    CommonToastState.dialogParams.value?.let { params ->
        CommonDialogTiny(
            showDialog = true,
            titleText = params.title,
            bodyText = params.description,
            secondaryBodyText = params.secondaryDescription,
            bodyTextStyle = if (params.secondaryDescription.isNotEmpty()) {
                // A non-empty secondaryDescription makes the body text 20 sp at weight 600.
                // Otherwise it is 18 sp at weight 400.
                TextStyle(
                    color = AppColors2.textPrimary(),
                    fontSize = getScaleValue(baseValue = 20).sp,
                    fontWeight = FontWeight.W600
                )
            } else {
                TextStyle(
                    color = AppColors2.textPrimary(),
                    fontSize = getScaleValue(baseValue = 18).sp,
                    fontWeight = FontWeight.W400
                )
            },
            dialogType = params.type,
            confirmButtonText = params.confirmButtonText,
            cancelButtonText = params.cancelButtonText,
            confirmButtonCountdown = params.confirmButtonCountdown,
            cancelButtonCountdown = params.cancelButtonCountdown,
            buttonArrangement = params.buttonArrangement,
            closeVisible = params.showClose,
            confirmButtonClick = params.onConfirm,
            cancelButtonClick = params.onCancel,
            onDismissRequest = params.onDismissRequest,
            contentView = params.contentView
        )
    }
}
