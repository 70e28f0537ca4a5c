package com.fensaren.module_common.ui.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties

/**
 * A dialog whose buttons run down its foot: [contentView] in the body and [amountString] as the
 * footer (the amount line and its buttons). The close icon and a dismiss run [onClickEnd]; the
 * title is shown when [isTitleView] is set. Button texts of 0 mean the footer brings its own.
 */
@Composable
fun CommonVerticalDialog(
    visible: Boolean,
    title: String = "",
    startBtnText: Int = 0,
    endBtnText: Int = 0,
    onClickStart: () -> Unit = {},
    onClickEnd: () -> Unit = {},
    amountString: (@Composable () -> Unit)? = null,
    isTitleView: Boolean = true,
    contentView: (@Composable () -> Unit)? = null,
    buttonArrangement: NewButtonArrangement = NewButtonArrangement.None,
    properties: DialogProperties = DialogProperties(),
    showCloseButton: Boolean = false,
) {
    NewCommonDialog(
        show = visible,
        title = if (isTitleView) title else "",
        arrangement = buttonArrangement,
        properties = properties,
        showCloseIcon = showCloseButton,
        onFirst = onClickEnd,
        onCancel = onClickStart,
        onDismissRequest = onClickEnd,
        footer = amountString,
        content = contentView,
    )
}
