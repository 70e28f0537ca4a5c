/*
 * Draws a clickable button made of an optional icon and optional text in a Row, on a rounded
 * background, inside a Box that records its own width. Taps go through clickWithEffect, which also
 * reports the pressed state used to swap in the pressed icon. When disabled, a tinted overlay the
 * width of the Box is drawn over the content. darkenColor supplies the default ripple colour when
 * no content padding is given.
 */
package app.ui.button

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.ui.theme.AppColors
import app.ui.theme.AppTypography

import com.fensaren.module_common.ext.clickWithEffect
import com.fensaren.module_common.ui.ui_3_0.ButtonEnableStyle

/**
 * 通用按钮
 * @param enabled 按钮是否可用
 * @param buttonStyle 不可用时，遮罩的颜色
 * @param onClick 点击
 * @param onDisabledClick 按钮不可用时，点击
 */
@Composable
fun CommonButton(
    backgroundColor: Color,
    modifier: Modifier = Modifier,
    textModifier: Modifier = Modifier,
    icon: Painter? = null,
    pressedIcon: Painter? = null,
    text: String = "",
    textStyle: TextStyle = AppTypography.button.copy(color = Color.White),
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    enabled: Boolean = true,
    iconTint: Color? = null,
    rippleColor: Color? = null,
    iconSize: Dp? = null,
    contentPadding: PaddingValues? = null,
    spacing: Dp = 12.dp,
    buttonStyle: ButtonEnableStyle = ButtonEnableStyle.Black,
    preventQuick: Boolean = false,
    onDisabledClick: (() -> Unit)? = null,
    cornerRadius: Dp = 0.dp,
    onClick: () -> Unit,
) {
    // Starts at 0.dp, so the disabled overlay has no width until the first layout reports a size
    // and triggers recomposition.
    var boxWidth by remember {
        mutableStateOf(0.dp)
    }
    val density = LocalDensity.current
    var pressed by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(cornerRadius)
    Box(
        modifier = modifier.onSizeChanged {
            // The reported size is in pixels; converting with the current density keeps the
            // overlay width in the same dp units as width().
            boxWidth = with(density) { it.width.toDp() }
        },
        contentAlignment = Alignment.TopStart
    ) {
        // In both branches below, a click while disabled calls onDisabledClick.
        val rowModifier = if (contentPadding != null) {
            // The caller's modifier is chained again here, on top of its use on the outer Box.
            // With padding the content wraps its size, the ripple defaults to the background
            // colour itself, and no borderCorner is passed.
            modifier
                .background(backgroundColor, shape = shape)
                .clickWithEffect(
                    preventQuick = preventQuick,
                    rippleColor = rippleColor ?: backgroundColor,
                    onPressStateChange = { pressed = it },
                    onClick = {
                        if (enabled) onClick() else onDisabledClick?.invoke()
                    }
                )
                .padding(contentPadding)
        } else {
            // Without padding the Row fills the Box. The ripple defaults to the background
            // darkened by 30% and is bounded by the same rounded shape.
            modifier
                .fillMaxSize()
                .background(backgroundColor, shape = shape)
                .clickWithEffect(
                    preventQuick = preventQuick,
                    rippleColor = rippleColor ?: backgroundColor.darkenColor(0.3f),
                    borderCorner = shape,
                    onPressStateChange = { pressed = it },
                    onClick = {
                        if (enabled) onClick() else onDisabledClick?.invoke()
                    }
                )
        }
        Row(
            modifier = rowModifier,
            horizontalArrangement = Arrangement.spacedBy(spacing, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (icon != null) {
                // With no iconSize, the Image takes the painter's intrinsic size.
                val iconModifier = if (iconSize != null) Modifier.size(iconSize) else Modifier
                Image(
                    painter = if (pressedIcon != null && pressed) {
                        pressedIcon
                    } else {
                        icon
                    },
                    contentDescription = null,
                    modifier = iconModifier,
                    colorFilter = iconTint?.let { ColorFilter.tint(it) }
                )
            }

            // Empty text adds no Text, leaving an icon-only button.
            if (text.isNotEmpty()) {
                Text(
                    text = text,
                    modifier = textModifier,
                    overflow = overflow,
                    maxLines = maxLines,
                    style = textStyle
                )
            }
        }
        // Drawn after the Row, so it covers the content. Its width comes from boxWidth and its
        // height from the caller's modifier. The White style uses the light overlay; every other
        // style uses the dark one.
        if (!enabled) {
            Box(
                modifier
                    .width(boxWidth)
                    .background(
                        if (buttonStyle == ButtonEnableStyle.White) {
                            AppColors.lightOverlay()
                        } else {
                            AppColors.darkOverlay()
                        }
                    )
            )
        }
    }
}

/**
 * alpha is the fraction to darken, not an opacity. Each RGB channel is scaled by 1 - alpha, and
 * the original opacity is kept. With 0.3f, a red of 0.5 becomes 0.35; 0 leaves the colour
 * unchanged and 1 gives black.
 */
fun Color.darkenColor(alpha: Float): Color {
    val a = 1 - alpha
    return Color(
        red = red * a,
        green = green * a,
        blue = blue * a,
        alpha = this.alpha
    )
}
