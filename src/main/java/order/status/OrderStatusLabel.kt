/*
 * Resolves a display string for each OrderStatus through an exhaustive when over the sealed class.
 * It fetches the string resource fresh on every call rather than using the label stored in the
 * object. The when has no else branch, so adding a new OrderStatus subtype stops this from
 * compiling until a matching branch is added here.
 */
package order.status

import com.fensaren.module_data.R
import app.util.StringResources

fun OrderStatus.toLabel(): String {
    return when (this) {
        OrderStatus.Canceled -> StringResources.getString(R.string.print_cancelled)
        OrderStatus.SendToCustomer -> StringResources.getString(R.string.order_send_to_customer)
        OrderStatus.Authorized -> StringResources.getString(R.string.order_status_authorized)
        OrderStatus.Refunded -> StringResources.getString(R.string.order_status_refunded)
        OrderStatus.WaitingToReceive -> StringResources.getString(R.string.order_waiting_to_receive)
        OrderStatus.Unpaid -> StringResources.getString(R.string.order_status_unpaid)
        OrderStatus.EmptyStatus -> ""
        OrderStatus.Making -> StringResources.getString(R.string.order_making)
        OrderStatus.ProductionComplete -> StringResources.getString(R.string.order_production_complete)
        // Shares the resource used for ProductionComplete.
        OrderStatus.ReadyForPickup -> StringResources.getString(R.string.order_production_complete)
        OrderStatus.Delivering -> StringResources.getString(R.string.order_delivering)
        OrderStatus.SelfPickUp -> StringResources.getString(R.string.order_type_self_pick_up)
    }
}
