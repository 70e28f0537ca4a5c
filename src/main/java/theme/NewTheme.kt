package theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The theme names of the newer dialogs (NewCommonDialog). The numbers in the names are sizes in
// the design's pixels at twice the app's dp scale: textMainFontBold34 is 17sp, cornerRadius16
// is 8dp. Same light theme as AppColors.

object NewColor {
    val textMainFillColor: Color = BaseColors.TextPrimary
    val dialogHeaderFillColor: Color = BaseColors.HeaderBackground
    val dialogContentFillColor: Color = BaseColors.Surface
    val backgroundFillColor: Color = BaseColors.Surface
    val halfDialogBtnBlue: Color = BaseColors.Primary
    val cancelButton: Color = BaseColors.TextSecondary
    val confirmButton: Color = BaseColors.Primary
}

object NewOverlayColor {
    val dialogOverlayFillColor: Color = BaseColors.Mask
}

object NewShapes {
    val cornerRadius16: RoundedCornerShape = RoundedCornerShape(8.dp)
    val cornerRadius32: RoundedCornerShape = RoundedCornerShape(16.dp)
}

object NewTypography {
    val textMainFontBold34: TextStyle = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.Bold)
    val textMainFontBold28: TextStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Bold)
    val buttonText: TextStyle = TypeScale.Button
}
