package com.fensaren.module_checkout.ui.view

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppTypography

@Composable
fun BillOptionalActionButton(
    modifier: Modifier = Modifier,
    text: String,
    @DrawableRes iconRes: Int,
    width: Dp = 128.dp,
    enabled: Boolean = true,
    iconTint: Color = Color(0xFFFFFFFF),
    backgroundColor: Color = Color(0xFFF08E20),
    tag: String = "",
    alignment: Alignment = Alignment.CenterStart,
    errTipFunc: () -> Unit,
    onClick: () -> Unit
) {
    // Fixed 48dp height matches the inner button, so the fillMaxSize overlay covers exactly the
    // button.
    Box(
        modifier = modifier.width(width).height(48.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The padding comes after the background, so the orange fill spans the full width while
        // the content starts 12dp in. onClick itself is not gated on enabled.
        Box(
            modifier = modifier
                .width(width)
                .height(48.dp)
                .background(backgroundColor, RoundedCornerShape(8.dp)) // 圆角按钮
                .padding(start = 12.dp)
                .clickableNoIndication {
                    onClick()
                },
            contentAlignment = alignment
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    colorFilter = ColorFilter.tint(iconTint),
                )
                Spacer(modifier = Modifier.width(8.dp))
                // Uses iconTint as well, so the icon and label always share one color.
                Text(
                    text = text,
                    color = iconTint,
                    style = AppTypography.buttonTextStyle()
                )
            }

        }


        // UNACTIVE: dimmed overlay that reports the error instead of clicking
        if (!enabled) {
            // Declared after the button inside the same Box, so it draws on top and takes every
            // tap; that is the only thing that stops onClick when disabled.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(
                        color = Color.Black.copy(alpha = 0.5f),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .clickableNoIndication {
                        errTipFunc.invoke()
                    }
            )
        }
    }

}
