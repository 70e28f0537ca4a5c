package app.instore.footer

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import com.fensaren.module_delivery.common.ui.order_detail.SummaryInfoGridItem
import order.status.Order
import order.status.OrderStatus
import order.status.OrderStatusStrategy
import order.status.OrderStatusStrategyProvider

/** How the status pane of the in-store detail shows a status: icon, label and background. */
data class StatusIndicator(
    val icon: Painter?,
    val label: String,
    val backgroundColor: Color,
)

/** The summary grid of the in-store detail. */
@Composable
internal fun SummaryInfoGridView(list: List<SummaryInfoGridItem>) {
    com.fensaren.module_delivery.common.ui.order_detail.SummaryInfoGridView(list)
}

internal val OrderStatusStrategyProvider.instance: OrderStatusStrategyProvider
    get() = this

internal fun OrderStatusStrategy.resolve(order: Order): OrderStatus = resolveStatus(order)

internal val OrderStatus.instance: OrderStatus
    get() = this
