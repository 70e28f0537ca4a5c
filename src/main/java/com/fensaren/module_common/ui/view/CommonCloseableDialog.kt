/*
 * Shows a modal dialog only while visible is true, centering a box with the given shape and
 * background inside the dialog window. The caller's content is drawn in that box, with an optional
 * close icon in its top-end corner. The back key, an outside tap and the icon all call
 * onDismissRequest, which only requests closing: the caller must set visible to false.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppShapes

/**
 * 对话框
 *
 * @param modifier:Modifier
 * @param visible:Boolean
 */
@Composable
fun CommonCloseableDialog(
    modifier: Modifier = Modifier,
    dialogModifier: Modifier = Modifier,
    visible: Boolean,
    onDismissRequest: () -> Unit,
    showCloseButton: Boolean = true,
    properties: DialogProperties = DialogProperties(usePlatformDefaultWidth = false),
    backgroundColor: Color = Color.White,
    shape: RoundedCornerShape = AppShapes.dialogShape(),
    content: @Composable (() -> Unit)? = null,
) {
    // When visible is false nothing is composed, so the dialog window is removed.
    if (visible) {
        Dialog(
            onDismissRequest,
            // Keep the caller's flags but always lay out without the platform default width
            DialogProperties(
                dismissOnBackPress = properties.dismissOnBackPress,
                dismissOnClickOutside = properties.dismissOnClickOutside,
                securePolicy = properties.securePolicy,
                usePlatformDefaultWidth = false
            ),
        ) {
            // The outer box fills the whole dialog window and centers the inner box, so
            // dialogModifier acts on the full area.
            Box(
                modifier = dialogModifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Clipping and the background use the same shape, so children are also cut at the
                // rounded corners.
                Box(
                    modifier = modifier
                        .clip(shape)
                        .background(backgroundColor, shape),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Content is placed first, so the close icon declared after it draws on top of
                    // it.
                    content?.invoke()
                    if (showCloseButton) {
                        // The clickable sits before the padding, so the touch area is 24 + 22 + 24
                        // = 70dp square around the 22dp icon.
                        Image(
                            painter = painterResource(id = R.drawable.icon_common_dialog_close),
                            modifier = Modifier
                                .clickableNoIndication(
                                    onClick = { onDismissRequest() }
                                )
                                .padding(24.dp)
                                .size(22.dp)
                                .align(Alignment.TopEnd),
                            contentDescription = null
                        )
                    }
                }
            }
        }
    }
}
