/*
 * Draws a one-line tip banner whose colors come from its type, with a warning icon, ellipsized
 * message and an optional clickable action at the end. The two color helpers map each type to a
 * background and a content color, and both composables call them so banner and action share one
 * tint. `onClick` runs only from the trailing action row, not from the banner itself.
 */
package app.ui.button

import androidx.annotation.DrawableRes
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ui.theme.AppColors
import app.ui.theme.AppColors2
import app.ui.theme.AppTypography
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickWithEffect
import com.fensaren.module_common.ui.ui_3_0.NewHomeWarnTipsViewType

/**
 * The banner keeps a fixed 40dp height. When `hideIcon` is true, the whole action row is left out,
 * so `onClick` can never run.
 */
@Composable
fun NewHomeWarnTipsView(
    type: NewHomeWarnTipsViewType = NewHomeWarnTipsViewType.NORMAL,
    text: String,
    actionText: String? = null,
    @DrawableRes iconRes: Int = R.drawable.ic_enter_right_svg,
    hideIcon: Boolean = false,
    onClick: () -> Unit,
) {
    val backgroundColor = warnTipsBackgroundColor(type)
    val contentColor = warnTipsContentColor(type)

    // The outer padding comes before `background`, so the 20dp start, top and end margin stays
    // outside the rounded fill. The 16dp padding after it insets the content inside the fill.
    Row(
        modifier = Modifier
            .padding(start = 20.dp, top = 20.dp, end = 20.dp)
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(8.dp)
            )
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .height(40.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // With a null content description, screen readers skip this icon.
        Image(
            painter = painterResource(com.fensaren.module_common.R.drawable.ic_tips_warn),
            contentDescription = null,
            colorFilter = ColorFilter.tint(contentColor),
        )

        // `weight(1f)` gives the message only the width left after the icon and the action. Long
        // text is then cut with an ellipsis instead of pushing the action out of view.
        Text(
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .weight(1f),
            text = text,
            style = AppTypography.tipsTextStyle().copy(color = contentColor),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        if (!hideIcon) {
            TextWithIcon(
                type = type,
                text = actionText,
                iconRes = iconRes,
                onClick = onClick,
            )
        }
    }
}


/**
 * Draws the optional label and the icon as one clickable unit, both tinted with the type's content
 * color.
 */
@Composable
fun TextWithIcon(
    type: NewHomeWarnTipsViewType,
    text: String? = null,
    @DrawableRes iconRes: Int = R.drawable.ic_enter_right_svg,
    onClick: () -> Unit
) {
    val contentColor = warnTipsContentColor(type)

    // Because the padding comes before `clickWithEffect`, the 5dp and 8dp margins sit outside the
    // click area.
    Row(
        modifier = Modifier
            .padding(horizontal = 5.dp, vertical = 8.dp)
            .clickWithEffect {
                onClick()
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // When `text` is null, only the icon shows, with no spacer before it.
        if (text != null) {
            Text(
                text = text,
                style = AppTypography.tipsTextStyle().copy(color = contentColor)
            )
            Spacer(modifier = Modifier.width(6.dp))
        }

        Image(
            painter = painterResource(iconRes),
            contentDescription = "Icon",
            modifier = Modifier.size(16.dp),
            colorFilter = ColorFilter.tint(contentColor)
        )
    }
}

/**
 * Only URGENT and WARN get their own colors; every other type, NORMAL included, falls back to the
 * `AppColors2` defaults.
 */
fun warnTipsBackgroundColor(type: NewHomeWarnTipsViewType): Color {
    return when (type) {
        NewHomeWarnTipsViewType.URGENT -> AppColors.urgentBackground()
        NewHomeWarnTipsViewType.WARN -> AppColors.warnBackground()
        else -> AppColors2.normalBackground()
    }
}

/**
 * Uses the same type mapping as the background helper, so each banner pairs a matching background
 * and content color.
 */
fun warnTipsContentColor(type: NewHomeWarnTipsViewType): Color {
    return when (type) {
        NewHomeWarnTipsViewType.URGENT -> AppColors.urgentContent()
        NewHomeWarnTipsViewType.WARN -> AppColors.warnContent()
        else -> AppColors2.normalContent()
    }
}
