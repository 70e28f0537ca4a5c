package com.fensaren.module_checkout.view_model

import androidx.compose.ui.graphics.Color
import app.common.util.MoneyFormatter
import com.fensaren.module_common.calculator.model.CalculatorSpecialModel

/**
 * A special key of the checkout keypad under the names the calculator uses: [keyId] (the key
 * code), [iconRes], [textRes], [contentColor] (text), [pressedColor] (background while pressed).
 */
fun CalculatorSpecialModel(
    keyId: Int,
    backgroundColor: Color? = null,
    contentColor: Color? = null,
    pressedColor: Color? = null,
    textRes: Int = 0,
    iconRes: Int = 0,
    weight: Float = 1f,
): CalculatorSpecialModel {
    val plain = CalculatorSpecialModel(keyboardNumber = keyId, textId = textRes, painterId = iconRes, weight = weight)
    return plain.copy(
        backgroundColor = backgroundColor ?: plain.backgroundColor,
        textColor = contentColor ?: plain.textColor,
        clickBackgroundColor = pressedColor ?: plain.clickBackgroundColor,
    )
}

/** Whether the shop's region keys amounts in whole units (see MoneyFormatter.isSpecialRegion()). */
val MoneyFormatter.isSpecialRegion: Boolean get() = isSpecialRegion()

/** The decimal separator of the shop's money format. */
fun MoneyFormatter.getDecimalSeparator(): String = decimalSeparator
