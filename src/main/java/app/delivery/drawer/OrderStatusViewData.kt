/*
 * Bundles an order status's optional icon, label text and background color for display.
 */
package app.delivery.drawer

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter

data class OrderStatusViewData(
    val painter: Painter?,
    val statusText: String,
    val backgroundColor: Color,
)
