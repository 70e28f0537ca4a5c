package onlineorderroute

import app.delivery.navigation.DeliveryNavigator

/**
 * The home's order list opens an online order's page here: a delivery platform's order its platform order
 * page, the shop's own online order (self pick-up, self delivery) its own order page.
 */
object OnlineOrderRouter {
    fun navigateToOnlineOrderDetail(orderId: String) = DeliveryNavigator.navigateToOrderDetail(orderId)

    fun navigateToOrderDetail(orderId: String) = DeliveryNavigator.navigateToOnlineOrderDetail(orderId)
}
