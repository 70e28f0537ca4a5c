/*
 * Defines small objects whose functions each return one BaseColors, TypeScale or ShapeScale value,
 * read on every call but always the same shared instance. Several objects give one value under
 * different names. For example, ThemeColors.buttonColor() and Palette.indicatorColor() are both
 * Primary.
 */
package theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

// Small groups of theme values under the names some screens use, with only the members those
// screens read. Same light theme as AppColors, AppTypography and AppShapes.

object ThemeColors {
    fun buttonColor(): Color = BaseColors.Primary
    fun doneKeyBackground(): Color = BaseColors.Primary
}

object AppPalette {
    fun border(): Color = BaseColors.Border
}

object AccentColors {
    fun buttonPrimary(): Color = BaseColors.Primary
    /**
     * online() and StatusColors.connected() are both the Success colour.
     */
    fun online(): Color = BaseColors.Success
}

object AppAccentColors {
    fun textPrimary(): Color = BaseColors.TextPrimary
    fun borderSelected(): Color = BaseColors.Primary
    fun inputColor(): Color = BaseColors.TextPrimary
}

object BrandColors {
    val primary: Color = BaseColors.Primary
}

object StatusColors {
    fun connected(): Color = BaseColors.Success
    fun error(): Color = BaseColors.Error
}

object TextColors {
    fun primary(): Color = BaseColors.TextPrimary
}

object PaletteColors {
    fun indicator(): Color = BaseColors.Primary
}

object Palette {
    fun indicatorColor(): Color = BaseColors.Primary
}

object AppExtraColors {
    fun dimMask(): Color = BaseColors.Mask
}

object AppFont {
    /**
     * input() and body() both give the 16sp normal Body style.
     */
    fun input(): TextStyle = TypeScale.Body
    fun body(): TextStyle = TypeScale.Body
    fun caption(): TextStyle = TypeScale.Caption
}

object AppShape {
    fun inputShape(): RoundedCornerShape = ShapeScale.Medium
}
