/*
 * Contract per order mode: derive a display status from an Order and report whether it is
 * fulfilled.
 */
package order.status

interface OrderStatusStrategy {
    fun resolveStatus(order: Order): OrderStatus

    fun isFulfilled(order: Order): Boolean
}
