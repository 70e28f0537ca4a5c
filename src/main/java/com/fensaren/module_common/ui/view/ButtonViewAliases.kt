package com.fensaren.module_common.ui.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import theme.AppColors2

/**
 * PrimaryButton under the names some callers use: title (its text), contentModifier (the text's
 * modifier) and isLoading (while true the button takes no taps).
 */
@Composable
fun PrimaryButton(
    modifier: Modifier = Modifier,
    contentModifier: Modifier? = null,
    textModifier: Modifier? = null,
    text: String? = null,
    title: String? = null,
    enabled: Boolean = true,
    size: ButtonSize = ButtonSize.Large,
    showEffect: Boolean = true,
    isLoading: Boolean = false,
    color: Color = AppColors2.primary(),
    onClick: () -> Unit,
) {
    PrimaryButton(
        modifier = modifier,
        textModifier = contentModifier ?: textModifier ?: Modifier,
        text = text ?: title ?: "",
        enabled = enabled && !isLoading,
        size = size,
        showEffect = showEffect,
        color = color,
        onClick = onClick,
    )
}

/**
 * OutlineButton under the names some callers use: title (its text), contentModifier (the text's
 * modifier) and isLoading (while true the button takes no taps).
 */
@Composable
fun OutlineButton(
    modifier: Modifier = Modifier,
    contentModifier: Modifier? = null,
    textModifier: Modifier? = null,
    text: String? = null,
    title: String? = null,
    enabled: Boolean = true,
    size: ButtonSize = ButtonSize.Large,
    showEffect: Boolean = true,
    isLoading: Boolean = false,
    onClick: () -> Unit,
) {
    OutlineButton(
        modifier = modifier,
        textModifier = contentModifier ?: textModifier ?: Modifier,
        text = text ?: title ?: "",
        enabled = enabled && !isLoading,
        size = size,
        showEffect = showEffect,
        onClick = onClick,
    )
}
