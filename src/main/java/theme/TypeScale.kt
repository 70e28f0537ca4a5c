package theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The text sizes of the app's theme. The styles carry no colour (except BodyLargeWhite), so text
 * takes the colour a screen gives it or the content colour around it.
 * AppTypography, AppTextStyles and the other text style names all take their styles from here.
 */
internal object TypeScale {
    val Display = TextStyle(fontSize = 32.sp, fontWeight = FontWeight.Bold)
    val Headline = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold)
    val TitleLarge = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.SemiBold)
    val Title = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
    val TitleBold = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold)
    val TitleMedium = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
    val ButtonLarge = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Medium)
    val Button = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
    val TitleSmall = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    val BodyStrong = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
    val BodyBold = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold)
    val Body = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal)
    val BodyLargeWhite = Body.copy(color = Color.White)
    val LabelLarge = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
    val Label = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium)
    val BodyMediumBold = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Bold)
    val BodyMedium = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal)
    val LabelSmall = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium)
    val Caption = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Normal)
}
