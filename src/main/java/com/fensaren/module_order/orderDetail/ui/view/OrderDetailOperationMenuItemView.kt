/*
 * Renders one entry of an operation menu as a fixed 210 by 38 dp white row in the item shape,
 * holding a 16 dp icon followed by a label. Taps anywhere on the row call onClick with no ripple.
 * The caller supplies the drawable, the text and the action.
 */
package com.fensaren.module_order.orderDetail.ui.view

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun OrderDetailOperationMenuItemView(
    @DrawableRes drawableRes: Int,
    text: String,
    onClick: () -> Unit
) {
    Row(
        Modifier
            .width(210.dp)
            .height(38.dp)
            .background(Color.White, AppShapes.itemShape())
            .clickableNoIndication(
                onClick = { onClick() }
            )
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Image(painter = painterResource(drawableRes), contentDescription = null, modifier = Modifier.size(16.dp))
        // The label gets about 162 dp of width (210 minus 24 of padding, 16 for the icon and 8 of
        // spacing); longer text wraps to two lines and then ends in an ellipsis.
        Text(
            text = text,
            style = AppTypography.bodyText().let {
                // Only the colour of the body text style is replaced; its size and weight are
                // kept.
                it.copy(
                    color = AppColors2.textColor()
                )
            },
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}
