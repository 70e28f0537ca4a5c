/*
 * Holds app-wide Compose state for two toast paths and one confirm dialog, which the UI reads to
 * decide what to draw. showToast and hideToast set and clear the visible flag together with
 * toastText. showSuccess, showError and both displayToast overloads write toastMessage,
 * toastIconRes and toastSize instead, and never touch visible. showConfirmDialog stores a copy of
 * the dialog parameters in dialogParams, and each callback in that copy first sets dialogParams
 * back to null.
 */
package app.common.ui

import androidx.annotation.DrawableRes
import androidx.compose.runtime.mutableStateOf
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.screen2.components.CommonToastSize
import app.common.util.StringResUtils

object CommonToastState {
    // true 表示显示 Toast，false 表示隐藏
    val visible = mutableStateOf(value = false)

    // Toast 自定义文案
    val toastText = mutableStateOf(value = "")

    /**
     * 消息
     */
    val toastMessage = mutableStateOf("")

    /**
     * 种类 图片Id
     */
    var toastIconRes: Int? = null
        private set

    /**
     * 种类 Size
     */
    var toastSize: CommonToastSize? = null
        private set


    val dialogParams = mutableStateOf<ConfirmDialogParams?>(null)

    fun showConfirmDialog(params: ConfirmDialogParams) {
        // Each wrapped callback clears dialogParams before it runs the caller's action, so the
        // dialog closes whichever button or dismissal fires. If that action calls
        // showConfirmDialog again, the new dialog stays open rather than being cleared afterwards.
        dialogParams.value = params.copy(
            onConfirm = {
                dialogParams.value = null // 收起弹窗
                params.onConfirm()
            },
            onCancel = {
                dialogParams.value = null // 收起弹窗
                params.onCancel()
            },
            onDismissRequest = {
                dialogParams.value = null // 收起弹窗
                params.onDismissRequest()
            }
        )
    }

    /**
     * Resets only the showToast pair; toastMessage, toastIconRes and toastSize set by displayToast
     * keep their values.
     */
    fun hideToast() {
        visible.value = false
        toastText.value = ""
    }

    /**
     * With text null, the common_fail string is used. Passing iconRes or size as null stores null
     * for that field.
     */
    fun showError(
        text: String? = null,
        @DrawableRes iconRes: Int? = R.drawable.ic_toast_error,
        size: CommonToastSize? = CommonToastSize.LARGE
    ) = displayToast(text ?: StringResUtils.getStringResource(R.string.common_fail), iconRes, size)

    fun showToast(
        text: String = "",
    ) {
        visible.value = true
        toastText.value = text
    }

    fun showSuccess(
        text: String? = null,
        @DrawableRes iconRes: Int? = R.drawable.ic_toast_success,
        size: CommonToastSize? = CommonToastSize.LARGE
    ) = displayToast(text ?: StringResUtils.getStringResource(R.string.common_success), iconRes, size)

    /**
     * Writes toastMessage first, then the two plain fields; visible is left unchanged.
     */
    fun displayToast(
        text: String,
        @DrawableRes iconRes: Int?,
        size: CommonToastSize?
    ) {
        toastMessage.value = text
        toastIconRes = iconRes
        toastSize = size
    }

    /** A toast of text only: no icon, the default size. */
    fun displayToast(text: String) = displayToast(text, null, null)
}
