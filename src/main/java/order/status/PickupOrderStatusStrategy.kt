/*
 * Derives a status for pickup orders from the four raw fields, tested top to bottom with a default
 * of Making. Unlike the delivery rules, a fulfilled order that none of the earlier rules catch is
 * split by payment. The class is internal to its module and shared through getInstance.
 */
package order.status

internal class PickupOrderStatusStrategy private constructor() : OrderStatusStrategy {
    override fun resolveStatus(order: Order): OrderStatus {
        return when {
            order.orderStatus == "canceled" -> OrderStatus.Canceled
            order.orderStatus == "to_accept" -> OrderStatus.WaitingToReceive
            order.orderStatus == "refunded" -> OrderStatus.Refunded
            order.orderStatus == "completed" && order.fulfillmentStatus == "fulfilled" ->
                OrderStatus.SendToCustomer

            // This check precedes the Unpaid rule, so an order that is unpaid, preparing and
            // fulfilled shows Making.
            order.paidStatus == "unpaid" && order.mealPrepareStatus == "preparing" -> OrderStatus.Making
            order.paidStatus == "unpaid" && order.fulfillmentStatus == "fulfilled" -> OrderStatus.Unpaid
            (order.mealPrepareStatus == "ready" || order.mealPrepareStatus == "completed")
                    && order.fulfillmentStatus == "waiting_pickup" -> OrderStatus.ProductionComplete

            // Reached only for fulfilled orders that are not completed and not "unpaid". Example:
            // paidStatus "authorized" or null gives SelfPickUp, while "paid" gives SendToCustomer.
            order.fulfillmentStatus == "fulfilled" -> {
                if (order.paidStatus == "paid") OrderStatus.SendToCustomer
                else OrderStatus.SelfPickUp
            }

            else -> OrderStatus.Making
        }
    }

    override fun isFulfilled(order: Order): Boolean {
        return order.fulfillmentStatus == "fulfilled"
    }

    companion object {
        @Volatile private var instance: PickupOrderStatusStrategy? = null

        fun getInstance(): PickupOrderStatusStrategy {
            // Same double-checked locking as the other strategies: @Volatile plus a second null
            // check inside the lock yields one instance.
            return instance ?: synchronized(this) {
                instance ?: PickupOrderStatusStrategy().also { instance = it }
            }
        }
    }}
