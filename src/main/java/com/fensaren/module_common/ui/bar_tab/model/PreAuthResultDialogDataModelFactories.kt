package com.fensaren.module_common.ui.bar_tab.model

/*
 * PreAuthResultDialogDataModel built with the argument names the pre-auth callbacks use: the
 * message is the dialog's content and the confirm / retry action its confirm button.
 * (One function for the callers' names success / isSuccess, amountCents / amount and
 * onConfirm / onRetry / confirmAction: separate overloads of the same types would clash.)
 */
fun PreAuthResultDialogDataModel(
    isSuccess: Boolean? = null,
    title: String,
    message: String,
    amountCents: Long? = null,
    success: Boolean? = null,
    amount: Long? = null,
    onConfirm: (() -> Unit)? = null,
    onRetry: (() -> Unit)? = null,
    confirmAction: (() -> Unit)? = null,
): PreAuthResultDialogDataModel = PreAuthResultDialogDataModel(
    isSuccess = success ?: isSuccess ?: false,
    title = title,
    content = message,
    amount = amountCents ?: amount,
    onConfirmButtonClick = onConfirm ?: onRetry ?: confirmAction,
)
