package com.fensaren.module_table.new_table.ui

import app.order.route.OrderNavigator

/** Opens a table's order; [orderIds] holds the orders that arrived for the table since last opened. */
internal fun OrderNavigator.openOrderDetail(
    tableNum: String,
    status: String,
    orderId: String,
    tableId: String,
    orderIds: ArrayList<String>?,
) = openOrderDetail(tableNum, status, orderId, tableId, newOrderList = orderIds)
