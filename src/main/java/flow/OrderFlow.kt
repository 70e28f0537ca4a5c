package flow

import com.fensaren.module_common.orderStatus.OrderMode
import order.status.Order
import order.status.OrderStatus
import order.status.OrderStatusStrategy
import order.status.OrderStatusStrategyProvider

/** The next step staff can take on an order, shown on the order detail's next-action button. */
sealed class OrderAction {
    /** The meal is being made: mark it ready. */
    object Ready : OrderAction()

    /** The meal is ready: hand it to the customer who picks it up. */
    object PickUp : OrderAction()

    /** The meal is ready for delivery: hand it to the rider. */
    object Handover : OrderAction()

    /** The order is out for delivery: mark it delivered to the customer. */
    object SendToCustomer : OrderAction()

    /** Nothing to do in this status. */
    object None : OrderAction()
}

/**
 * The status flow of one order mode: the status comes from the mode's OrderStatusStrategy, the
 * next action follows from it (the same steps onOrderOperation sends: making -> ready, ready for
 * pick-up -> picked up, production complete -> handover in delivery mode and picked up otherwise,
 * delivering -> sent to customer).
 */
class OrderFlow(private val mode: OrderMode, private val strategy: OrderStatusStrategy) {

    fun nextAction(order: Order): OrderAction = when (strategy.resolveStatus(order)) {
        OrderStatus.Making -> OrderAction.Ready
        OrderStatus.ReadyForPickup -> OrderAction.PickUp
        OrderStatus.ProductionComplete -> if (mode == OrderMode.DELIVERY) OrderAction.Handover else OrderAction.PickUp
        OrderStatus.Delivering -> OrderAction.SendToCustomer
        else -> OrderAction.None
    }

    /** Whether the order has reached the end of its flow (fulfilled). */
    fun isFinished(order: Order): Boolean = strategy.isFulfilled(order)
}

object OrderFlowFactory {
    fun create(mode: OrderMode): OrderFlow = OrderFlow(mode, OrderStatusStrategyProvider.strategyFor(mode))
}
