package orderroute

import app.order.route.OrderHistoryNavigator
import app.order.route.OrderNavigator

/** The order detail of an order that needs no payment (the order history's detail page). */
object OrderDetailRouter {
    fun openOrderDetail(orderId: String) = OrderHistoryNavigator.openOrderDetail(orderId)
}

/** The detail page of an order still to be paid (OrderDetailActivity), with the home page's names. */
object OrderPaymentRouter {
    fun openOrderDetail(
        tableNum: String,
        fromWhere: String,
        orderCode: String,
        tableId: String,
        pickupCode: String,
        isTableOrder: Boolean?,
        orderType: String?,
        origin: String,
        barTabName: String?,
    ) = OrderNavigator.openOrderDetail(
        tableNum = tableNum,
        status = fromWhere,
        orderId = orderCode,
        tableId = tableId,
        pickUpCode = pickupCode,
        isTableOrder = isTableOrder == true,
        orderType = orderType ?: "",
        origin = origin,
        barTabName = barTabName,
    )
}
