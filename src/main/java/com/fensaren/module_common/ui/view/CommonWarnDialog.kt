/*
 * Shows a centered warning dialog while show is true: an optional icon, an optional title, the
 * content text and a cancel/confirm button pair from CommonCombineButtons. All sizes, colors,
 * fonts and spacings come from CommonWarnDialogConfig, so callers restyle it through that object
 * rather than the layout code. The composable holds no state of its own, so the caller owns
 * visibility through show and must set it to false in onDismissRequest. Back press, outside click
 * (when enabled), icon tap and the cancel button all route to onDismissRequest, but confirm only
 * calls onConfirm.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppTypography

/**
 * 通用警告提示弹窗
 *
 * @param modifier Modifier for styling
 * @param show Whether to show the dialog
 * @param onDismissRequest Function to call when dialog is dismissed
 * @param title Dialog title text (可选，空白则不显示)
 * @param content Dialog content text
 * @param cancelTextRes Cancel button text resource
 * @param confirmTextRes Confirm button text resource
 * @param onCancel Optional function to call when cancel button is clicked, before the dialog is dismissed
 * @param onConfirm Function to call when confirm button is clicked
 * @param properties Dialog properties
 * @param config 弹窗配置参数
 * @param showCancel 是否显示取消按钮（默认true）
 * @param showConfirm 是否显示确认按钮（默认true）
 */
@Composable
fun CommonWarnDialog(
    modifier: Modifier = Modifier,
    show: Boolean,
    onDismissRequest: () -> Unit,
    title: String = "",
    content: String,
    cancelTextRes: Int = R.string.common_cancel,
    confirmTextRes: Int = R.string.common_confirm,
    onCancel: (() -> Unit)? = null,
    onConfirm: () -> Unit,
    properties: DialogProperties = DialogProperties(
        usePlatformDefaultWidth = false,
    ),
    config: CommonWarnDialogConfig = CommonWarnDialogConfig(),
    showCancel: Boolean = true,
    showConfirm: Boolean = true,
) {
    // When show is false nothing is composed and any open Dialog window leaves composition.
    if (show) {
        // Only the back-press and outside-click flags are read from the properties argument;
        // platform default width is always turned off so that config.dialogWidth sets the width.
        Dialog(
            onDismissRequest = onDismissRequest,
            properties = DialogProperties(
                dismissOnBackPress = properties.dismissOnBackPress,
                dismissOnClickOutside = properties.dismissOnClickOutside,
                usePlatformDefaultWidth = false
            )
        ) {
            // The caller's modifier comes first, and background is applied before padding, so the
            // padded area is painted with the rounded background color.
            Column(
                modifier = modifier
                    .width(config.dialogWidth)
                    .wrapContentHeight()
                    .background(
                        color = config.dialogBackgroundColor,
                        shape = config.dialogCornerRadius
                    )
                    .padding(config.dialogPadding),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Warning icon (可选显示), click to dismiss
                if (config.showWarningIcon) {
                    // A null contentDescription leaves the icon without an accessibility label;
                    // tapping it takes the same dismiss path as a back press.
                    Image(
                        painter = painterResource(id = config.warningIconRes),
                        contentDescription = null,
                        modifier = Modifier
                            .size(config.closeIconSize)
                            .clickableNoIndication { onDismissRequest() }
                    )

                    // This gap exists only inside the icon branch, so a hidden icon leaves no
                    // empty space above the title.
                    Spacer(modifier = Modifier.height(config.closeIconBottomMargin))
                }

                // Title (可选显示)
                if (title.isNotBlank()) {
                    // isNotBlank also hides a whitespace-only title such as "  ". The base title
                    // style keeps its other attributes, with color, size and weight replaced from
                    // config.
                    Text(
                        text = title,
                        modifier = Modifier.padding(horizontal = config.titleHorizontalPadding),
                        textAlign = TextAlign.Center,
                        style = AppTypography.titleStyle().copy(
                            color = config.titleTextColor,
                            fontSize = config.titleTextSize,
                            fontWeight = config.titleFontWeight
                        )
                    )

                    // Like the icon gap, this gap is added only when the title is drawn.
                    Spacer(modifier = Modifier.height(config.titleBottomMargin))
                }

                // Content
                Text(
                    text = content,
                    modifier = Modifier.padding(horizontal = config.contentHorizontalPadding),
                    textAlign = TextAlign.Center,
                    style = AppTypography.contentStyle().copy(
                        color = config.contentTextColor,
                        fontSize = config.contentTextSize,
                        fontWeight = config.contentFontWeight
                    )
                )

                // Content text is always composed, even when empty. In the buttons below, cancel
                // runs the caller's onCancel first and then onDismissRequest, while confirm never
                // dismisses, so the caller must hide the dialog after confirming.
                Spacer(modifier = Modifier.height(config.contentBottomMargin))

                // Buttons
                CommonCombineButtons(
                    showCancel = showCancel,
                    cancelTextRes = cancelTextRes,
                    confirmTextRes = confirmTextRes,
                    showConfirm = showConfirm,
                    onCancel = {
                        onCancel?.invoke()
                        onDismissRequest()
                    },
                    onConfirm = { onConfirm() }
                )
            }
        }
    }
}
