/*
 * Derives a status for simple-mode orders. It is the only shown strategy whose fallback is
 * EmptyStatus and the only one that can return Authorized. The rules are tested top to bottom, and
 * a single shared instance comes from getInstance.
 */
package order.status

class SimpleOrderStatusStrategy private constructor() : OrderStatusStrategy {
    /**
     * 状态推导逻辑，集中管理所有规则。
     */
    override fun resolveStatus(order: Order): OrderStatus {
        return when {
            order.orderStatus == "canceled" -> OrderStatus.Canceled
            order.orderStatus == "to_accept" -> OrderStatus.WaitingToReceive
            order.orderStatus == "completed" && order.fulfillmentStatus == "fulfilled" -> OrderStatus.SendToCustomer

            // Meal preparation is checked before refunded here, so a refunded order that is still
            // preparing shows Making, not Refunded.
            order.mealPrepareStatus == "preparing" -> OrderStatus.Making

            order.orderStatus == "refunded" -> OrderStatus.Refunded
            // Payment fields are consulted only after the order and meal checks fail.
            order.paidStatus == "unpaid" -> OrderStatus.Unpaid
            order.paidStatus == "authorized" -> OrderStatus.Authorized

            else -> OrderStatus.EmptyStatus
        }
    }

    override fun isFulfilled(order: Order): Boolean {
        return order.fulfillmentStatus == "fulfilled"
    }

    companion object {
        @Volatile
        private var instance: SimpleOrderStatusStrategy? = null

        fun getInstance(): SimpleOrderStatusStrategy =
            instance ?: synchronized(this) {
                instance ?: SimpleOrderStatusStrategy().also { instance = it }
            }
    }
}
