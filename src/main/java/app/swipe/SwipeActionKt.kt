/*
 * Builds a SwipeAction whose content is an icon Image sized to the action's own width. With the
 * 24.dp default, both the icon and the action slot are 24.dp.
 */
package app.swipe

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

fun createSwipeAction(
    onClick: () -> Unit,
    icon: Painter,
    width: Dp = 24.dp,
    background: Color,
    resetAfterClick: Boolean = true
): SwipeAction {
    // contentDescription null leaves the icon without an accessibility label.
    return SwipeAction(
        onClick = onClick,
        content = {
            Image(painter = icon, contentDescription = null, modifier = Modifier.size(width))
        },
        background = background,
        width = width,
        resetAfterClick = resetAfterClick
    )
}
