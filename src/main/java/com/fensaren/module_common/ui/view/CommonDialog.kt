package com.fensaren.module_common.ui.view

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.DialogProperties

/** The button rows of the common dialogs; the same rows as NewButtonArrangement. */
typealias ButtonArrangement = NewButtonArrangement

/**
 * The common confirm dialog: a title, a message (or the caller's body), and confirm / cancel
 * buttons. It is NewCommonDialog under the names its callers use.
 *
 * Without an explicit arrangement the buttons follow the actions given: confirm and cancel give
 * both buttons, confirm alone one confirm button, cancel alone one cancel button; with neither, a
 * dialog with a body of its own has no buttons and a message dialog one confirm button that closes.
 * Where several names for one thing are given, the first one listed below wins.
 */
@Composable
fun CommonDialog(
    show: Boolean = true,
    // whether it shows
    showDialog: Boolean = true,
    visible: Boolean = true,
    isShow: Boolean = true,
    isShown: Boolean = true,
    showState: Boolean = true,
    show_confirm: Boolean = true,
    isDismiss: Boolean = true,
    // title and message
    title: String? = null,
    showTitle: Boolean = true,
    message: String? = null,
    content: String? = null,
    contentText: String? = null,
    desc: String? = null,
    text: String? = null,
    subText: String? = null,
    kachang: String? = null,
    // button texts
    confirmText: String? = null,
    confirmButtonText: String? = null,
    buttonText: String? = null,
    okButtonText: String? = null,
    conformText: String? = null,
    confirmButton: String? = null,
    cancelText: String? = null,
    cancelButtonText: String? = null,
    cancelTitle: String? = null,
    buttonArrangement: ButtonArrangement? = null,
    arrangement: ButtonArrangement? = null,
    // window
    properties: DialogProperties? = null,
    dialogProperties: DialogProperties? = null,
    cancelable: Boolean? = null,
    cancelOnTouchOutside: Boolean? = null,
    width: Dp? = null,
    widthDp: Dp? = null,
    horizontalPadding: Dp? = null,
    verticalPadding: Dp? = null,
    // actions
    onConfirm: (() -> Any?)? = null,
    confirmAction: (() -> Any?)? = null,
    onConfirmClick: (() -> Any?)? = null,
    positiveAction: (() -> Any?)? = null,
    okAction: (() -> Any?)? = null,
    onConform: (() -> Any?)? = null,
    confirmListener: (() -> Any?)? = null,
    onButton1Click: (() -> Any?)? = null,
    onCancel: (() -> Any?)? = null,
    cancelAction: (() -> Any?)? = null,
    cancelListener: (() -> Any?)? = null,
    onButton3Click: (() -> Any?)? = null,
    onDismiss: (() -> Any?)? = null,
    onDismissRequest: (() -> Any?)? = null,
    dismissAction: (() -> Any?)? = null,
    onDismissClick: (() -> Any?)? = null,
    onClose: (() -> Any?)? = null,
    singleButton: (() -> Any?)? = null,
    body: (@Composable () -> Unit)? = null,
) {
    val confirm = listOf(onConfirm, confirmAction, onConfirmClick, positiveAction, okAction, onConform, confirmListener, onButton1Click)
        .firstOrNull { it != null }
    val cancel = listOf(onCancel, cancelAction, cancelListener, onButton3Click).firstOrNull { it != null }
    val dismiss = listOf(onDismiss, onDismissRequest, dismissAction, onDismissClick, onClose, singleButton)
        .firstOrNull { it != null } ?: cancel ?: { }
    val rows = buttonArrangement ?: arrangement ?: when {
        confirm != null && cancel != null -> NewButtonArrangement.Horizontal
        confirm != null -> NewButtonArrangement.Single
        cancel != null -> NewButtonArrangement.SingleCancel
        body != null -> NewButtonArrangement.None
        else -> NewButtonArrangement.Single
    }
    NewCommonDialog(
        show = show && showDialog && visible && isShow && isShown && showState && show_confirm && isDismiss,
        title = title,
        showTitle = showTitle,
        message = listOf(message, content, contentText, desc, text, subText, kachang).firstOrNull { it != null },
        confirmText = listOf(confirmText, confirmButtonText, buttonText, okButtonText, conformText, confirmButton)
            .firstOrNull { it != null },
        cancelText = listOf(cancelText, cancelButtonText, cancelTitle).firstOrNull { it != null },
        arrangement = rows,
        properties = properties ?: dialogProperties,
        dismissOnClickOutside = cancelOnTouchOutside ?: cancelable,
        dismissOnBackPress = cancelable,
        dialogWidth = width ?: widthDp,
        horizontalPadding = horizontalPadding?.value?.toInt(),
        verticalPadding = verticalPadding?.value?.toInt(),
        onFirst = confirm ?: dismiss,
        onCancel = cancel ?: dismiss,
        onDismissRequest = dismiss,
        block = body,
    )
}

/** The common dialog with a body of the caller's own and no buttons. */
@Composable
fun CommonDialog(
    isShow: Boolean,
    onDismissRequest: () -> Unit,
    content: @Composable () -> Unit,
) {
    NewCommonDialog(
        isShow = isShow,
        arrangement = NewButtonArrangement.None,
        horizontalPadding = 0,
        verticalPadding = 0,
        onDismissRequest = onDismissRequest,
        content = {
            Column(horizontalAlignment = Alignment.CenterHorizontally) { content() }
        },
    )
}
