package com.fensaren.module_checkout.ui.view

import androidx.annotation.DrawableRes
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * An action button of the checkout page (icon and label on a rounded background). A tap on a usable
 * button runs its action ([onLongClick], then [onAction]); on a disabled (dimmed) button it runs only
 * [onClick], which explains why it can't be used.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun billOptionalActionButton(
    modifier: Modifier = Modifier,
    text: String = "",
    label: String = text,
    @DrawableRes iconRes: Int,
    width: Dp = 128.dp,
    dimension: Dp = width,
    // The fee buttons (BillFeeOperationsView) pass as `disable` their billDisabled flag, which is true exactly while the
    // bill takes fee operations (status "created", no bar-tab pre-auth paying, not an applet/online order) and false
    // when their onClick explains why not (bar tab pre-auth): so the button is usable while it is true.
    disable: Boolean = true,
    enabled: Boolean = disable,
    primaryColor: Color = Color(0xFFF08E20),
    secondColor: Color = Color.White,
    lightBackgroundColor: Color = primaryColor,
    darkBackgroundColor: Color = secondColor,
    alignment: Alignment = Alignment.CenterStart,
    contentAlignment: Alignment = alignment,
    onClick: () -> Unit = {},
    onLongClick: () -> Unit = {},
    onAction: () -> Unit = {},
) {
    Box(
        modifier = modifier
            .width(dimension)
            .height(48.dp)
            .background(
                if (enabled) lightBackgroundColor else lightBackgroundColor.copy(alpha = 0.5f),
                RoundedCornerShape(8.dp)
            )
            .combinedClickable(
                onClick = {
                    if (enabled) { onLongClick(); onAction() } else onClick()
                },
            )
            .padding(start = 12.dp),
        contentAlignment = contentAlignment
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                colorFilter = ColorFilter.tint(darkBackgroundColor),
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = label, color = darkBackgroundColor)
        }
    }
}
