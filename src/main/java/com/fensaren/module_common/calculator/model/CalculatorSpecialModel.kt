package com.fensaren.module_common.calculator.model

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color
import theme.keyboardBackground
import theme.keyboardClickBackground
import theme.keyboardText

/**
 * Color defaults call their helper functions anew for each instance built without explicit colors.
 */
data class CalculatorSpecialModel(
    val keyboardNumber: Int,
    val backgroundColor: Color = keyboardBackground(),
    val textColor: Color = keyboardText(),
    val clickTextColor: Color = Color.White,
    val clickBackgroundColor: Color = keyboardClickBackground(),
    val textId: Int = 0,
    @DrawableRes val painterId: Int = 0,
    val weight: Float = 1f
)
