package com.fensaren.module_common.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import theme.AppShapes

/** The space a dropdown keeps from the window's top and bottom edges. */
fun dropdownMenuVerticalMargin(): Dp = 48.dp

/**
 * The kit's dropdown menu: a white card of the caller's items under its anchor, placed by
 * DropdownMenuPositionProvider (kept inside the window, shifted by offset), closed by an outside
 * tap or back through onDismissRequest. The callers name the flag expanded or visible and the
 * close listener onDismissRequest or onDismiss; background (a drawable) is taken for a card look
 * the kit does not have.
 */
@Composable
fun CommonDropdownMenu(
    expanded: Boolean = true,
    visible: Boolean = true,
    onDismissRequest: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    offset: DpOffset = DpOffset(0.dp, 0.dp),
    background: Int? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    if (!(expanded && visible)) return
    val dismiss = onDismissRequest ?: onDismiss ?: {}
    val density = LocalDensity.current
    Popup(
        popupPositionProvider = DropdownMenuPositionProvider(offset, density) { _, _ -> },
        onDismissRequest = dismiss,
        properties = PopupProperties(focusable = true)
    ) {
        Column(
            modifier = modifier
                .shadow(8.dp, AppShapes.card)
                .background(Color.White, AppShapes.card)
                .width(IntrinsicSize.Max)
                .verticalScroll(rememberScrollState())
                .padding(vertical = 8.dp),
            content = content
        )
    }
}
