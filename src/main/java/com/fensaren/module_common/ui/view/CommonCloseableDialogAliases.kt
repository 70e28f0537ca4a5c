package com.fensaren.module_common.ui.view

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.window.DialogProperties
import theme.AppShapes

/**
 * CommonCloseableDialog under the names its callers use for the same things: whether it shows,
 * the close action (close icon, back, outside tap), whether the close icon shows, whether an
 * outside tap or back closes it, and the card colour. Where several names for one thing are given,
 * the first one listed wins. A call that uses only CommonCloseableDialog's own names still goes to it.
 */
@Composable
fun CommonCloseableDialog(
    modifier: Modifier = Modifier,
    dialogModifier: Modifier? = null,
    bgModifier: Modifier? = null,
    // whether it shows
    visible: Boolean = true,
    show: Boolean = true,
    showDialog: Boolean = true,
    isVisible: Boolean = true,
    isShow: Boolean = true,
    open: Boolean = true,
    expanded: Boolean = true,
    showState: Boolean = true,
    // close
    onDismissRequest: (() -> Any?)? = null,
    onDismiss: (() -> Any?)? = null,
    onCloseClick: (() -> Any?)? = null,
    onCloseRequest: (() -> Any?)? = null,
    onClose: (() -> Any?)? = null,
    onClickCross: (() -> Any?)? = null,
    action: (() -> Any?)? = null,
    showCloseButton: Boolean? = null,
    showCloseIcon: Boolean? = null,
    // window
    properties: DialogProperties? = null,
    dismissOnClickOutside: Boolean? = null,
    closeOnOutsideClick: Boolean? = null,
    dismissOnOutsideClick: Boolean? = null,
    dismissOnBackPress: Boolean? = null,
    // card
    backgroundColor: Color? = null,
    cornerBackgroundColor: Color? = null,
    dialogBackgroundColor: Color? = null,
    shape: Shape? = null,
    content: (@Composable () -> Unit)? = null,
) {
    val close = listOf(onDismissRequest, onDismiss, onCloseClick, onCloseRequest, onClose, onClickCross, action)
        .firstOrNull { it != null }
    val base = properties ?: DialogProperties(usePlatformDefaultWidth = false)
    CommonCloseableDialog(
        modifier = modifier,
        dialogModifier = dialogModifier ?: bgModifier ?: Modifier,
        visible = visible && show && showDialog && isVisible && isShow && open && expanded && showState,
        onDismissRequest = { close?.invoke() },
        showCloseButton = showCloseButton ?: showCloseIcon ?: true,
        properties = DialogProperties(
            dismissOnBackPress = dismissOnBackPress ?: base.dismissOnBackPress,
            dismissOnClickOutside = dismissOnClickOutside ?: closeOnOutsideClick ?: dismissOnOutsideClick
                ?: base.dismissOnClickOutside,
            securePolicy = base.securePolicy,
            usePlatformDefaultWidth = base.usePlatformDefaultWidth
        ),
        backgroundColor = backgroundColor ?: cornerBackgroundColor ?: dialogBackgroundColor ?: Color.White,
        shape = (shape as? RoundedCornerShape) ?: AppShapes.dialogShape(),
        content = content,
    )
}

/**
 * CommonCloseableDialog shown while an open / showState state holds true (the state is not
 * written here; with neither it shows).
 */
@Composable
fun CommonCloseableDialog(
    modifier: Modifier = Modifier,
    open: androidx.compose.runtime.State<Boolean>? = null,
    showState: androidx.compose.runtime.State<Boolean>? = null,
    onDismissRequest: (() -> Any?)? = null,
    onDismiss: (() -> Any?)? = null,
    showCloseButton: Boolean = true,
    properties: DialogProperties? = null,
    content: (@Composable () -> Unit)? = null,
) {
    CommonCloseableDialog(
        modifier = modifier,
        visible = (open ?: showState)?.value ?: true,
        onDismissRequest = onDismissRequest,
        onDismiss = onDismiss,
        showCloseButton = showCloseButton,
        properties = properties,
        content = content,
    )
}
