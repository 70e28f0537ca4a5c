/*
 * Draws a rounded home-screen warning banner whose fill and tint come from the tip type, with an
 * optional clickable text-and-arrow action at its right end. HomeWarnTipsView looks up both colors
 * through backgroundColorOf and contentColorOf, then places the warning icon and message. A
 * weighted spacer pushes TextWithIcon to the right edge. TextWithIcon derives its tint again from
 * the same type, so every element of one banner uses matching colors.
 */
package com.fensaren.module_home.new_ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.unit.dp

import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickWithEffect
import com.fensaren.module_common.ui.ui_3_0.NewHomeWarnTipsViewType

import theme.AppColors
import theme.AppColors2
import theme.AppTypography

//警告提示
@Composable
fun HomeWarnTipsView(
    type: NewHomeWarnTipsViewType = NewHomeWarnTipsViewType.NORMAL,
    text: String,
    iconText: String? = null,
    icon: Int = R.drawable.ic_enter_right_svg,
    hideIcon: Boolean = false,
    onClick: () -> Unit
) {

    // Both colors come from the same type, so the fill and the tinted icon and text always belong
    // to one palette.
    var bgColor = backgroundColorOf(type)
    var textColor = contentColorOf(type)

    // Modifier order matters here: the first padding sits outside the background and leaves a 20dp
    // margin around the rounded fill, while the 16dp padding after it insets the content inside
    // the fill.
    Row(
        modifier = Modifier
            .padding(start = 20.dp, top = 20.dp, end = 20.dp)
            .background(bgColor, shape = RoundedCornerShape(8.dp)) // 添加圆角背景色
            .padding(horizontal = 16.dp) // 添加内边距
            .fillMaxWidth()
            .height(40.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // 图标
        Image(
            painter = painterResource(id = R.drawable.ic_tips_warn),
            contentDescription = null,
            colorFilter = ColorFilter.tint(textColor)
        )

        // 文字内容
        Text(
            text = text,
            style = AppTypography.bodyText().copy(color = textColor),
            modifier = Modifier
                .padding(horizontal = 8.dp)
        )

        // 推动icon和按钮到右侧
        Spacer(modifier = Modifier.weight(1f))

        // 是否隐藏icon
        if (hideIcon) {
            // Returning from the Row lambda skips TextWithIcon, so with hideIcon the banner has no
            // click target and onClick is never attached.
            return@Row
        }

        // With iconText null the action shows only the arrow icon.
        TextWithIcon(type, text = iconText, icon = icon, onClick = onClick)

    }
}

@Composable
fun TextWithIcon(
    type: NewHomeWarnTipsViewType,
    text: String? = null,
    icon: Int = R.drawable.ic_enter_right_svg,
    onClick: () -> Unit
) {
    // The tint is looked up again from type rather than passed in, which keeps it equal to the
    // banner's content color.
    var textColor = contentColorOf(type)

    // Only this inner row is clickable, so tapping the banner message does not fire onClick.
    Row(
        modifier = Modifier
            .padding(horizontal = 5.dp, vertical = 8.dp)
            .clickWithEffect(onClick = {
                onClick()
            }),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {


        // When text is null the 6dp spacer is left out too, so the icon stands alone without a
        // gap.
        if (text != null) {
            // 文字内容
            Text(
                text = text,
                style = AppTypography.bodyText().copy(color = textColor)
            )
            Spacer(modifier = Modifier.width(6.dp))
        }

        // 图标
        Image(
            painter = painterResource(id = icon),
            contentDescription = "Icon",
            modifier = Modifier.size(16.dp),
            colorFilter = ColorFilter.tint(textColor)
        )
    }
}


/**
 * URGENT and WARN have their own backgrounds, and every other type, NORMAL included, falls back to
 * the AppColors2 normal background.
 */
fun backgroundColorOf(type: NewHomeWarnTipsViewType) : Color {
    return when(type) {
        NewHomeWarnTipsViewType.URGENT -> AppColors.urgentBackground()
        NewHomeWarnTipsViewType.WARN -> AppColors.warnBackground()
        else -> AppColors2.normalBackground()
    }
}

/**
 * These branches mirror backgroundColorOf, so a type added to one mapping also needs adding here
 * to keep its fill and content colors paired.
 */
fun contentColorOf(type: NewHomeWarnTipsViewType) : Color {
    return when(type) {
        NewHomeWarnTipsViewType.URGENT -> AppColors.urgentContent()
        NewHomeWarnTipsViewType.WARN -> AppColors.warnContent()
        else -> AppColors2.normalContent()
    }
}
