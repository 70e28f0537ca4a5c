package tablelayout

import app.order.route.OrderHistoryNavigator
import app.order.route.OrderNavigator

// The navigators under the names the floor plan page calls them by.

internal val OrderNavigator.instance: OrderNavigator get() = this

internal val OrderHistoryNavigator.instance: OrderHistoryNavigator get() = this

/** Opens a table's order; [list] holds the orders that arrived for the table since last opened. */
internal fun OrderNavigator.openOrderDetail(
    tableNum: String,
    status: String,
    orderId: String,
    tableId: String,
    list: ArrayList<String>?,
) = openOrderDetail(tableNum, status, orderId, tableId, newOrderList = list)
