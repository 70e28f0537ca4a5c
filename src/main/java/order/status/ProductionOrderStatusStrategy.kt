/*
 * Derives a status for production-mode orders, tested top to bottom with a default of Making. An
 * unpaid order shows Making while its meal is preparing. It shows Unpaid once the meal is ready or
 * completed, whatever its fulfillment status. ProductionComplete needs fulfillment "fulfilled"
 * here, whereas delivery needs "assigning".
 */
package order.status

class ProductionOrderStatusStrategy private constructor() : OrderStatusStrategy {
    override fun resolveStatus(order: Order): OrderStatus {
        // Example: meal "ready", fulfillment "fulfilled", paid "unpaid" and orderStatus not
        // completed gives Unpaid. With paid "paid" the same order gives ProductionComplete, and a
        // paid order still preparing falls to Making.
        return when {
            order.orderStatus == "canceled" -> OrderStatus.Canceled
            order.orderStatus == "to_accept" -> OrderStatus.WaitingToReceive
            // Canceled, to_accept and refunded are checked first, so they override every other
            // field.
            order.orderStatus == "refunded" -> OrderStatus.Refunded
            // 1. 完成判断
            order.orderStatus == "completed" && order.fulfillmentStatus == "fulfilled" -> OrderStatus.SendToCustomer

            // 2. 未支付 + 正在制作
            order.paidStatus == "unpaid" && order.mealPrepareStatus == "preparing" -> OrderStatus.Making

            // 3. 未支付但餐已完成 → Unpaid
            order.paidStatus == "unpaid" &&
                    (order.mealPrepareStatus == "ready" || order.mealPrepareStatus == "completed")
                -> OrderStatus.Unpaid

            // 4. 生产完成
            (order.mealPrepareStatus == "ready" || order.mealPrepareStatus == "completed") &&
                    order.fulfillmentStatus == "fulfilled" -> OrderStatus.ProductionComplete

            // 5. 默认
            else -> OrderStatus.Making
        }
    }

    /**
     * Uses the same fulfillment test as every other strategy shown, independent of resolveStatus.
     */
    override fun isFulfilled(order: Order): Boolean {
        return order.fulfillmentStatus == "fulfilled"
    }

    companion object {
        @Volatile private var instance: ProductionOrderStatusStrategy? = null

        fun getInstance(): ProductionOrderStatusStrategy {
            return instance ?: synchronized(this) {
                instance ?: ProductionOrderStatusStrategy().also { instance = it }
            }
        }
    }}
