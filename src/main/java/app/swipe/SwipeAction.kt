/*
 * Describes one swipe action: click handler, composable content, background, width and whether it
 * resets after a click.
 */
package app.swipe

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

class SwipeAction(
    val onClick: () -> Unit,
    val content: @Composable () -> Unit,
    val background: Color,
    val width: Dp,
    val resetAfterClick: Boolean
)
