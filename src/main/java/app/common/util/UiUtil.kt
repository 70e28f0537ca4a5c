/*
 * Converts a dp value to pixels using the current composition's screen density.
 */
package app.common.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

@Composable
fun dp2px(dp: Float): Float {
    val density = LocalDensity.current
    return with(density) {
        dp.dp.toPx()
    }
}
