/*
 * Exposes theme values as top-level lower-case properties and functions of package theme. Kotlin
 * keeps properties and functions apart, so a val and a fun may share a name, and both return the
 * same BaseColors, TypeScale or ShapeScale instance. The vals are set once when the file's
 * top-level values are initialised, while the functions read the base object on each call.
 */
package theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

// Theme values under the lower-case names some screens import one by one, read as properties or
// called; where both forms are used, both give the same value.
// Same light theme as AppColors, AppTypography and AppShapes.

// Text colours
val textPrimary: Color = BaseColors.TextPrimary
fun textPrimary(): Color = BaseColors.TextPrimary
val textPrimaryColor: Color = BaseColors.TextPrimary
fun textPrimaryColor(): Color = BaseColors.TextPrimary
val primaryText: Color = BaseColors.TextPrimary
fun primaryTextColor(): Color = BaseColors.TextPrimary
fun rowTextColor(): Color = BaseColors.TextPrimary
val dialogContentColor: Color = BaseColors.TextPrimary
val textSecondary: Color = BaseColors.TextSecondary
fun textSecondary(): Color = BaseColors.TextSecondary
val secondText: Color = BaseColors.TextSecondary
val tagTextColor: Color = BaseColors.TextSecondary
val defaultTagColor: Color = BaseColors.TextSecondary
val textTertiary: Color = BaseColors.TextHint
val captionTextColor: Color = BaseColors.TextHint
/**
 * unselectedColor() is the hint colour; its counterpart selectedColor() below is Primary.
 */
fun unselectedColor(): Color = BaseColors.TextHint
val errorColor: Color = BaseColors.Error
fun errorTextColor(): Color = BaseColors.Error

// Accent
val primaryColor: Color = BaseColors.Primary
fun primaryColor(): Color = BaseColors.Primary
val colorPrimary: Color = BaseColors.Primary
/**
 * colorPrimaryPressed is the only name in this file on PrimaryPressed.
 */
val colorPrimaryPressed: Color = BaseColors.PrimaryPressed
val highlightColor: Color = BaseColors.Primary
val selectedBorderColor: Color = BaseColors.Primary
fun selectedColor(): Color = BaseColors.Primary
fun buttonColor(): Color = BaseColors.Primary
fun loadingColor(): Color = BaseColors.Primary
// Header bars that carry white text
fun headerBackgroundColor(): Color = BaseColors.Primary

// Status
val main_green: Color = BaseColors.Success
val main_red: Color = BaseColors.Error
fun paidColor(): Color = BaseColors.Success
/**
 * unpaidBorderColor() is the neutral Border colour, while paidColor() is Success.
 */
fun unpaidBorderColor(): Color = BaseColors.Border

// Lines and backgrounds
fun dividerColor(): Color = BaseColors.Divider
fun solidDividerColor(): Color = BaseColors.Divider
val background: Color = BaseColors.Surface
val cardBackground: Color = BaseColors.Surface
val dialogBackground: Color = BaseColors.Surface
/**
 * headerBackground is the HeaderBackground colour, unlike headerBackgroundColor() above, which is
 * Primary.
 */
val headerBackground: Color = BaseColors.HeaderBackground
/**
 * oddRow gives the page background and selectedRow the PrimaryLight tint; both differ from the
 * Surface colour of background and cardBackground.
 */
val oddRow: Color = BaseColors.PageBackground
val selectedRow: Color = BaseColors.PrimaryLight

// Calculator keyboard keys
fun keyboardBackground(): Color = BaseColors.HeaderBackground
/**
 * keyboardClickBackground() is the KeyPressed colour, a separate value from the HeaderBackground
 * colour of keyboardBackground().
 */
fun keyboardClickBackground(): Color = BaseColors.KeyPressed
fun keyboardText(): Color = BaseColors.TextPrimary

// Text styles
fun titleTextStyle(): TextStyle = TypeScale.Title
val dialogTitle: TextStyle = TypeScale.Title
val titleSmall: TextStyle = TypeScale.TitleSmall
fun titleBold(): TextStyle = TypeScale.TitleBold
/**
 * amountTextStyle here is the 24sp bold Headline, while AppTypography.amountTextStyle() is the
 * 20sp Title.
 */
val amountTextStyle: TextStyle = TypeScale.Headline
fun buttonTextStyle(): TextStyle = TypeScale.Button
fun bodyBold(): TextStyle = TypeScale.BodyBold
/**
 * bodyLarge is the 16sp Body style, the same object as AppTypography.bodyLarge.
 */
val bodyLarge: TextStyle = TypeScale.Body
val bodyTextStyle: TextStyle = TypeScale.Body
fun bodyTextStyle(): TextStyle = TypeScale.Body
fun textBody(): TextStyle = TypeScale.Body
fun defaultTextStyle(): TextStyle = TypeScale.Body
fun headerTextStyle(): TextStyle = TypeScale.Label
val labelTextStyle: TextStyle = TypeScale.Label
val bodyMedium: TextStyle = TypeScale.BodyMedium
/**
 * body2 is the 14sp BodyMedium, matching AppTypography.body2().
 */
val body2: TextStyle = TypeScale.BodyMedium
fun rowTextStyle(): TextStyle = TypeScale.BodyMedium
val tagTextStyle: TextStyle = TypeScale.LabelSmall
val bodySmall: TextStyle = TypeScale.Caption
val caption: TextStyle = TypeScale.Caption
fun caption(): TextStyle = TypeScale.Caption
val captionTextStyle: TextStyle = TypeScale.Caption
fun captionTextStyle(): TextStyle = TypeScale.Caption

// Shapes
fun buttonShape(): RoundedCornerShape = ShapeScale.Medium
val selectedBorderShape: RoundedCornerShape = ShapeScale.Medium
val tagShape: RoundedCornerShape = ShapeScale.Small
/**
 * dialogShape() gives the 12dp Large corners, tagShape gives 4dp, and buttonShape() and
 * selectedBorderShape give 8dp.
 */
fun dialogShape(): RoundedCornerShape = ShapeScale.Large
