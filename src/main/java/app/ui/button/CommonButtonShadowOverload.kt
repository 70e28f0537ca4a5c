package app.ui.button

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * CommonButton with a drop shadow ([shadowEnable], [shadowElevation]) and a colour for the
 * disabled state ([disableColor]), as the shift/clock-in prompt calls it.
 */
@Composable
fun CommonButton(
    backgroundColor: Color,
    modifier: Modifier = Modifier,
    text: String = "",
    enabled: Boolean = true,
    disableColor: Color,
    shadowEnable: Boolean = false,
    shadowElevation: Dp = 0.dp,
    onClick: () -> Unit,
) {
    CommonButton(
        backgroundColor = if (enabled) backgroundColor else disableColor,
        modifier = if (shadowEnable) modifier.shadow(shadowElevation) else modifier,
        text = text,
        enabled = enabled,
        onClick = onClick,
    )
}
