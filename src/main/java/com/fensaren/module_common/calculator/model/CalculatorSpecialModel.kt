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
) {
    /** Extra room around the icon, in dp (0 = none). */
    var iconPaddingDp: Float = 0f

    /**
     * A key under the names the amount input uses: contentColor (text colour), text (string id),
     * icon (drawable id) and iconPaddingDp.
     */
    constructor(
        keyboardNumber: Int,
        backgroundColor: Color = keyboardBackground(),
        contentColor: Color = keyboardText(),
        text: Int = 0,
        @DrawableRes icon: Int = 0,
        iconPaddingDp: Float = 0f,
    ) : this(
        keyboardNumber = keyboardNumber,
        backgroundColor = backgroundColor,
        textColor = contentColor,
        textId = text,
        painterId = icon,
    ) {
        this.iconPaddingDp = iconPaddingDp
    }

    /**
     * A key with its colours given by position as a Color, a packed colour value (Long, as
     * Color.value) or an ARGB Int, where 0 means the default colour.
     */
    constructor(
        keyboardNumber: Int,
        backgroundColor: Any,
        textColor: Any,
        clickTextColor: Any,
        clickBackgroundColor: Any,
        textId: Int,
        @DrawableRes painterId: Int,
        weight: Float = 1f,
    ) : this(
        keyboardNumber = keyboardNumber,
        backgroundColor = colorOf(backgroundColor, keyboardBackground()),
        textColor = colorOf(textColor, keyboardText()),
        clickTextColor = colorOf(clickTextColor, Color.White),
        clickBackgroundColor = colorOf(clickBackgroundColor, keyboardClickBackground()),
        textId = textId,
        painterId = painterId,
        weight = weight,
    )

    private companion object {
        fun colorOf(value: Any, default: Color): Color = when (value) {
            is Color -> value
            is Long -> Color(value.toULong())
            is Int -> if (value == 0) default else Color(value)
            else -> default
        }
    }
}
