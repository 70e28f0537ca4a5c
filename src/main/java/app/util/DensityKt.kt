package app.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

/**
 * Converts Dp to Px using current density.
 */
@Composable
fun Dp.toPx(): Float {
    val density = LocalDensity.current
    // this@toPx picks the Dp receiver, so Density's own toPx runs instead of this extension.
    return with(density) { this@toPx.toPx() }
}

/**
 * Converts Px to Dp using current density.
 */
@Composable
fun Int.toDp(): Dp {
    val density = LocalDensity.current
    return with(density) { this@toDp.toDp() }
}
