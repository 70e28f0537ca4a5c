/*
 * Maps an Order's four raw status strings to an OrderStatus for delivery orders. The rules are
 * tested top to bottom and the first match wins; an order that matches none falls back to Making.
 * One shared instance is created lazily through getInstance.
 */
package order.status

class DeliveryOrderStatusStrategy private constructor() : OrderStatusStrategy {
    override fun resolveStatus(order: Order): OrderStatus {
        // Null fields never equal a tested string, so they just skip rules. Example: orderStatus
        // "completed", fulfillment "fulfilled" and paid "unpaid" yields Unpaid, because that check
        // comes before SendToCustomer.
        return when {
            order.orderStatus == "canceled" -> OrderStatus.Canceled
            order.orderStatus == "to_accept" -> OrderStatus.WaitingToReceive
            order.orderStatus == "refunded" -> OrderStatus.Refunded
            order.paidStatus == "unpaid" && order.fulfillmentStatus == "fulfilled" -> OrderStatus.Unpaid
            order.orderStatus == "completed" && order.fulfillmentStatus == "fulfilled" -> OrderStatus.SendToCustomer
            order.mealPrepareStatus == "preparing" -> OrderStatus.Making
            (order.mealPrepareStatus == "ready" || order.mealPrepareStatus == "completed") &&
                    order.fulfillmentStatus == "assigning" -> OrderStatus.ProductionComplete

            // Only reached when meal prep is not "preparing": "preparing" with "waiting_pickup"
            // still gives Making.
            order.fulfillmentStatus == "waiting_pickup" -> OrderStatus.ReadyForPickup
            order.fulfillmentStatus == "delivering" -> OrderStatus.Delivering
            else -> OrderStatus.Making
        }
    }

    override fun isFulfilled(order: Order): Boolean {
        return order.fulfillmentStatus == "fulfilled"
    }

    companion object {
        @Volatile private var instance: DeliveryOrderStatusStrategy? = null

        fun getInstance(): DeliveryOrderStatusStrategy {
            // Double-checked locking: the unlocked read avoids taking the lock once the instance
            // exists, and the second check inside the lock stops two threads from each creating
            // one.
            return instance ?: synchronized(this) {
                instance ?: DeliveryOrderStatusStrategy().also { instance = it }
            }
        }
    }}
