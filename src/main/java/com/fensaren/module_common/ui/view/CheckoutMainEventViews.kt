package com.fensaren.module_common.ui.view

import androidx.compose.runtime.Composable
import app.common.ui.ToastManager

/** The app-wide confirm dialog of ToastManager.showDialog, over the current page. */
@Composable
fun MainEventDialogs() = NewCommonDialogForMainEvent()

/**
 * The ToastManager toast [msg] with the icon [tone] and size [position]; when it goes away the
 * text is cleared and [completeAction] runs (an action object it hands back runs as well).
 */
@Composable
fun CommonToastForMainEvent(
    msg: String,
    tone: Int?,
    position: CommonToastSize?,
    completeAction: () -> Any?,
) {
    if (msg.isBlank()) return
    Toast(text = msg, iconRes = tone, size = position, duration = ToastManager.toastDuration, onDismiss = {
        ToastManager.toastText.value = ""
        @Suppress("UNCHECKED_CAST")
        (completeAction() as? Function0<Any?>)?.invoke()
    })
}

/** The tappable card (ClickableSheet) under the name ClickableSheet.Sheet. */
object ClickableSheet {
    @Composable
    fun Sheet(
        modifier: androidx.compose.ui.Modifier = androidx.compose.ui.Modifier,
        isSelected: Boolean,
        onClick: () -> Unit,
        content: @Composable () -> Unit,
    ) = ClickableSheet(modifier = modifier, isSelected = isSelected, onClick = onClick, content = content)
}
