/*
 * Renders the loading view, toast and dialog from shared state held in ToastManager. Each
 * composable shows its element only while that state is set, and it shows nothing when the flag is
 * false, the text is blank or the params are null.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.runtime.Composable
import app.common.ui.ToastManager

@Composable
fun CommonLoadingViewForMainEvent() {
    if (ToastManager.toastVisible.value){
        // A blank message, such as one made only of spaces, falls back to LoadingView's default
        // text.
        if(ToastManager.messageText.value.isNotBlank()){
            LoadingView(str = ToastManager.messageText.value)
        }else{
            LoadingView()
        }
    }

}
@Composable
fun CommonToastForMainEvent() {
    val text = ToastManager.toastText.value
    val res = ToastManager.toastIconRes
    val size = ToastManager.toastSize
    val duration = ToastManager.toastDuration
    if (text.isNotBlank()) {
        // Clearing toastText on dismiss is what hides the toast; setting non-blank text again
        // shows it once more.
        Toast(text = text, iconRes = res, size = size, duration = duration, onDismiss = {
            ToastManager.toastText.value = ""
        })
    }
}

/**
 * 描述： 当前全局只允许显示一个的对话框
 */
@Composable
fun NewCommonDialogForMainEvent() {
    // cancelable is fixed to false here whatever d holds; the dialog stays on screen for as long
    // as dialogParams is non-null.
    val d = ToastManager.dialogParams.value
    if (d != null) {
        NewCommonDialog(
            showNewStyle = true,
            titleAlignLeft = d.titleAlignLeft,
            title = d.title,
            contentText = d.content,
            cancelBtnText = d.cancelButtonText,
            confirmBtnText = d.confirmButtonText,
            btnArrangement = d.buttonArrangement,
            cancelable = false,
            onCancel = d.onCancel,
            onConfirm = d.onConfirm,
            onDismissRequest = d.onDismissRequest,
            titleTextView = d.titleTextView,
            bottomView = d.bottomView,
            contentView = d.contentView)
    }

}
