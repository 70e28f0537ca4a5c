package com.fensaren.module_common.ui.view

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors
import theme.AppTypography
import theme.NewOverlayColor

/**
 * A panel sliding in over a dimmed page (from the right edge, or from the bottom with a height):
 * a header with the title (text or the caller's own) and its actions and a close icon, the
 * content, and an optional footer. Back, the close icon and (where allowed) a tap on the dimmed
 * page call onDismissRequest; the close icon calls onClose first when given.
 */
@Composable
private fun SheetScaffold(
    visible: Boolean,
    onDismissRequest: () -> Unit,
    dismissOnClickOutside: Boolean,
    bottomHeight: Dp?,
    onClose: (() -> Unit)?,
    titleText: String?,
    title: (@Composable () -> Unit)?,
    actions: (@Composable () -> Unit)?,
    footer: (@Composable () -> Unit)?,
    content: @Composable () -> Unit,
    width: Dp = 560.dp,
) {
    if (visible) {
        BackHandler { onDismissRequest() }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(NewOverlayColor.dialogOverlayFillColor)
                .clickableNoIndication { if (dismissOnClickOutside) onDismissRequest() }
        )
    }
    Box(modifier = Modifier.fillMaxSize()) {
        AnimatedVisibility(
            visible = visible,
            modifier = Modifier.align(if (bottomHeight != null) Alignment.BottomCenter else Alignment.CenterEnd),
            enter = if (bottomHeight != null) slideInVertically { it } else slideInHorizontally { it },
            exit = if (bottomHeight != null) slideOutVertically { it } else slideOutHorizontally { it },
        ) {
            val panel = if (bottomHeight != null) {
                Modifier.fillMaxWidth().height(bottomHeight)
            } else {
                Modifier.fillMaxHeight().width(width)
            }
            Column(modifier = panel.background(Color.White).clickableNoIndication {}) {
                Row(
                    modifier = Modifier.fillMaxWidth().height(64.dp).padding(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(modifier = Modifier.weight(1f)) {
                        if (title != null) {
                            title()
                        } else if (!titleText.isNullOrEmpty()) {
                            Text(text = titleText, style = AppTypography.title.copy(color = AppColors.textPrimary()))
                        }
                    }
                    actions?.invoke()
                    Image(
                        painter = painterResource(R.drawable.icon_common_dialog_close),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp).clickableNoIndication {
                            onClose?.invoke()
                            onDismissRequest()
                        }
                    )
                }
                Divider(color = AppColors.divider)
                Box(modifier = Modifier.weight(1f).fillMaxWidth()) { content() }
                if (footer != null) {
                    Divider(color = AppColors.divider)
                    footer()
                }
            }
        }
    }
}

/** A drawer from the right: title, content (trailing) and an optional footer. */
@Composable
fun Drawer(
    visible: Boolean,
    onDismissRequest: () -> Unit,
    title: String = "",
    dismissOnClickOutside: Boolean = true,
    footer: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    SheetScaffold(visible, onDismissRequest, dismissOnClickOutside, null, null, title, null, null, footer, content)
}

/** A drawer from the bottom with the given height: title and content. */
@Composable
fun CommonDrawer(
    visible: Boolean,
    onDismissRequest: () -> Unit,
    height: Dp = 500.dp,
    title: String = "",
    dismissOnClickOutside: Boolean = true,
    footer: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    SheetScaffold(visible, onDismissRequest, dismissOnClickOutside, height, null, title, null, null, footer, content)
}

/** A sheet from the right with a header of the caller's own (title, actions), content and footer. */
@Composable
fun ModalSheet(
    visible: Boolean,
    onDismissRequest: () -> Unit,
    dismissOnClickOutside: Boolean = true,
    onClose: (() -> Unit)? = null,
    title: (@Composable () -> Unit)? = null,
    actions: (@Composable () -> Unit)? = null,
    footer: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // An order's detail: its footer holds a row of action buttons (160dp each).
    SheetScaffold(visible, onDismissRequest, dismissOnClickOutside, null, onClose, null, title, actions, footer, content, 960.dp)
}

/**
 * The order detail drawer as the history page names it: header (the order's heading), its actions
 * (onUrgeOrder, e.g. the urge button), footer and bodyContent. showBackButton is taken for a back
 * arrow the drawer does not draw: its close icon and back close it.
 */
@Composable
fun ReceiptPrinter(
    isVisible: Boolean,
    onDismissRequest: () -> Unit,
    showBackButton: Boolean = false,
    header: (@Composable () -> Unit)? = null,
    onUrgeOrder: (@Composable () -> Unit)? = null,
    footer: (@Composable () -> Unit)? = null,
    bodyContent: @Composable () -> Unit,
) {
    ModalSheet(
        visible = isVisible,
        onDismissRequest = onDismissRequest,
        title = header,
        actions = onUrgeOrder,
        footer = footer,
        content = bodyContent,
    )
}
