/*
 * Exposes theme colours, text styles and shapes as top-level constants of package theme, under the
 * capitalised names some screens import one by one. Each constant holds the object read from
 * BaseColors, TypeScale or ShapeScale when the file's top-level values are initialised. As a
 * result several names stand for one value, and a change in the base objects reaches all of them.
 */
package theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

// Theme values under the capitalised names some screens import one by one.
// Same light theme as AppColors, AppTypography and AppShapes.

// Text
val TextPrimary: Color = BaseColors.TextPrimary
val TextPrimaryColor: Color = BaseColors.TextPrimary
val ColorTextPrimary: Color = BaseColors.TextPrimary
val ColorTextValue: Color = BaseColors.TextPrimary
val TextDark: Color = BaseColors.TextPrimary
val TextSecondary: Color = BaseColors.TextSecondary
val TextSecondaryColor: Color = BaseColors.TextSecondary
val ColorTextSecondary: Color = BaseColors.TextSecondary
val TextTertiaryColor: Color = BaseColors.TextHint
val TextHint: Color = BaseColors.TextHint
/**
 * TextLink uses the Primary accent rather than a text colour, so it equals PrimaryColor.
 */
val TextLink: Color = BaseColors.Primary
val ColorErrorText: Color = BaseColors.Error

// Accent and buttons
val PrimaryColor: Color = BaseColors.Primary
val OutlineColor: Color = BaseColors.Primary
val RefreshIndicatorColor: Color = BaseColors.Primary
val DeleteButtonBackground: Color = BaseColors.Error

// Lines and backgrounds
val DividerColor: Color = BaseColors.Divider
val ColorDivider: Color = BaseColors.Divider
val BorderColor: Color = BaseColors.Border
/**
 * LightGreyColor is the Border colour, the same value as BorderColor.
 */
val LightGreyColor: Color = BaseColors.Border
/**
 * CardBackgroundColor is the page background, while cardBackground in ThemeValues is the Surface
 * colour.
 */
val CardBackgroundColor: Color = BaseColors.PageBackground
val PanelBackground: Color = BaseColors.HeaderBackground
val PanelBackgroundColor: Color = BaseColors.HeaderBackground
val ColorHeaderBackground: Color = BaseColors.HeaderBackground
val MaskColor: Color = BaseColors.Mask
val ColorMask: Color = BaseColors.Mask

// Card and cash prices on the customer display
val CardPriceColor: Color = BaseColors.Primary
val CashPriceColor: Color = BaseColors.Success

// Settlement states
val ColorSettledBackground: Color = BaseColors.SuccessLight
/**
 * Each settlement state pairs a light background with its strong text colour: SuccessLight with
 * Success, and WarningLight with Warning.
 */
val ColorSettledText: Color = BaseColors.Success
val ColorUnsettledBackground: Color = BaseColors.WarningLight
val ColorUnsettledText: Color = BaseColors.Warning

// Order type filters
val ColorFilterAll: Color = BaseColors.TextSecondary
/**
 * Dine-in and take-away reuse Primary and Warning, so ColorDineIn equals PrimaryColor and
 * ColorTakeaway equals ColorUnsettledText.
 */
val ColorDineIn: Color = BaseColors.Primary
val ColorTakeaway: Color = BaseColors.Warning
val ColorDelivery: Color = BaseColors.Delivery
val ColorSelfPickUp: Color = BaseColors.SelfPickUp

// Text styles
val TitleTextStyle: TextStyle = TypeScale.Title
val TextStyleTitle: TextStyle = TypeScale.Title
val PhoneTextStyle: TextStyle = TypeScale.Title
val BodyTextStyle: TextStyle = TypeScale.Body
val TextStyleBody: TextStyle = TypeScale.Body
val LabelTextStyle: TextStyle = TypeScale.Label
val TextStyleSmall: TextStyle = TypeScale.Caption

// Shapes
val CardShape: RoundedCornerShape = ShapeScale.Medium
val SmallShape: RoundedCornerShape = ShapeScale.Small
val ShapeSmall: RoundedCornerShape = ShapeScale.Small
