/*
 * Returns the shared strategy instance for an OrderMode. The when has no else, so every OrderMode
 * value maps to one of these four singletons.
 */
package order.status

import com.fensaren.module_common.orderStatus.OrderMode

object OrderStatusStrategyProvider {
    fun strategyFor(mode: OrderMode): OrderStatusStrategy =
        when (mode) {
            OrderMode.SIMPLE -> SimpleOrderStatusStrategy.getInstance()
            OrderMode.PRODUCTION -> ProductionOrderStatusStrategy.getInstance()
            OrderMode.PICKUP -> PickupOrderStatusStrategy.getInstance()
            OrderMode.DELIVERY -> DeliveryOrderStatusStrategy.getInstance()
        }
}
