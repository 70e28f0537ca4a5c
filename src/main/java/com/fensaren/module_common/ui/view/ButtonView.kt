/*
 * Provides two Compose buttons built the same way: a Box of fixed height, clipped to the app
 * button shape, made clickable through clickWithEffect, with the label centred inside. Height and
 * label style come from the ButtonSize extension properties at the end of the file. OutlineButton
 * draws a 1dp border and its label in one shared colour over a white effect background.
 * PrimaryButton gets its fill from the effect background, in the given colour, and always draws a
 * white label. When enabled is false, both buttons switch to the disabled colour and pass enabled
 * on to clickWithEffect.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ext.clickWithEffect
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun OutlineButton(
    modifier: Modifier = Modifier,
    textModifier: Modifier = Modifier,
    text: String,
    enabled: Boolean = true,
    size: ButtonSize = ButtonSize.Large,
    showEffect: Boolean = true,
    onClick: () -> Unit
) {

    // One colour drives both the border and the label, so a disabled outline button greys out both
    // together.
    val contentColor = if (enabled) AppColors2.primary() else AppColors2.disabled()

    // clip comes before clickWithEffect, so anything the click modifier draws is cut to the button
    // shape.
    Box(
        modifier = modifier
            .height(size.buttonHeight)
            .clip(AppShapes.buttonShape())
            .border(1.dp, contentColor, AppShapes.buttonShape())
            .clickWithEffect(
                enabled = enabled,
                stopPropagation = showEffect,
                effectBackground = Color.White,
                effectTransparent = AppColors2.outlineButtonEffect(),
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center
    ) {

        Text(
            text = text,
            modifier = textModifier,
            style = size.buttonTextStyle.copy(
                color = contentColor
            )
        )

    }

}

/**
 * The color parameter defaults to the primary colour. It is ignored while disabled, because
 * contentColor then becomes the disabled colour.
 */
@Composable
fun PrimaryButton(
    modifier: Modifier = Modifier,
    textModifier: Modifier = Modifier,
    text: String,
    enabled: Boolean = true,
    size: ButtonSize = ButtonSize.Large,
    showEffect: Boolean = true,
    color: Color = AppColors2.primary(),
    onClick: () -> Unit
) {

    // This value fills the button through effectBackground, so a disabled primary button shows a
    // disabled-coloured fill.
    val contentColor = if (enabled) color else AppColors2.disabled()

    Box(
        modifier = modifier
            .height(size.buttonHeight)
            .clip(AppShapes.buttonShape())
            .clickWithEffect(
                enabled = enabled,
                stopPropagation = showEffect,
                effectBackground = contentColor,
                effectTransparent = AppColors2.primaryButtonEffect(),
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center
    ) {

        // The label is white in both the enabled and disabled states; only the fill changes.
        Text(
            text = text,
            modifier = textModifier,
            style = size.buttonTextStyle.copy(
                color = Color.White
            )
        )

    }

}

/**
 * Heights are 60dp for ExtraLarge, 40dp for Large and 32dp for Medium. Any other ButtonSize value
 * also falls back to 32dp.
 */
val ButtonSize.buttonHeight: Dp
    get() = when (this) {
        ButtonSize.ExtraLarge -> 60.dp
        ButtonSize.Large -> 40.dp
        ButtonSize.Medium -> 32.dp
        else -> 32.dp
    }

/**
 * ExtraLarge, Large and Medium each map to their own typography entry. Any other size falls back
 * to the Medium style.
 */
val ButtonSize.buttonTextStyle: TextStyle
    get() = when (this) {
        ButtonSize.ExtraLarge -> AppTypography.buttonExtraLarge()
        ButtonSize.Large -> AppTypography.buttonLarge()
        ButtonSize.Medium -> AppTypography.buttonMedium()
        else -> AppTypography.buttonMedium()
    }
