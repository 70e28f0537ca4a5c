/*
 * Defines the closed set of display statuses that the strategies return. Each one is a singleton
 * object carrying a label. The label is read from StringResources once, when that object is first
 * accessed, and is kept from then on. toLabel in OrderStatusLabel instead reads the resource again
 * on each call.
 */
package order.status

import com.fensaren.module_data.R
import app.util.StringResources

/**
 * OrderStatus 作为各个 OrderStatusStrategy 的返回值，它收敛了所有订单状态的最终类型。
 */
sealed class OrderStatus(val label: String) {
    object Canceled : OrderStatus(StringResources.getString(R.string.print_cancelled))
    object SendToCustomer : OrderStatus(StringResources.getString(R.string.order_send_to_customer))
    object Authorized : OrderStatus(StringResources.getString(R.string.order_status_authorized))
    object Refunded : OrderStatus(StringResources.getString(R.string.order_status_refunded))
    object WaitingToReceive : OrderStatus(StringResources.getString(R.string.order_waiting_to_receive))
    object Unpaid : OrderStatus(StringResources.getString(R.string.order_status_unpaid))
    /**
     * Returned by SimpleOrderStatusStrategy when none of its rules match.
     */
    object EmptyStatus : OrderStatus("")
    object Making : OrderStatus(StringResources.getString(R.string.order_making))
    object ProductionComplete : OrderStatus(StringResources.getString(R.string.order_production_complete))
    /**
     * ReadyForPickup uses the same string resource as ProductionComplete, so the two display
     * identical text.
     */
    object ReadyForPickup : OrderStatus(StringResources.getString(R.string.order_production_complete))
    object Delivering : OrderStatus(StringResources.getString(R.string.order_delivering))
    object SelfPickUp : OrderStatus(StringResources.getString(R.string.order_type_self_pick_up))
}
