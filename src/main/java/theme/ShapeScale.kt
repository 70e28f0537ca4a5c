package theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/**
 * The corner sizes of the app's theme: 4dp for tags and small boxes, 8dp for buttons, cards and
 * inputs, 12dp for dialogs, fully round for pills, badges and circles.
 */
internal object ShapeScale {
    val Small = RoundedCornerShape(4.dp)
    val Medium = RoundedCornerShape(8.dp)
    val Large = RoundedCornerShape(12.dp)
    val Pill = RoundedCornerShape(percent = 50)
}
