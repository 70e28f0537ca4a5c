package order.status

import com.fensaren.module_data.R
import app.common.util.StringResUtils

/**
 * The when must cover every OrderStatus subtype, so a new subtype will not compile until it is
 * added here. Strings are fetched on each call, unlike the stored label.
 */
fun OrderStatus.toLabel(): String {
    return when (this) {
        OrderStatus.Canceled -> StringResUtils.getStringResource(R.string.print_cancelled)
        OrderStatus.SendToCustomer -> StringResUtils.getStringResource(R.string.order_send_to_customer)
        OrderStatus.Authorized -> StringResUtils.getStringResource(R.string.order_status_authorized)
        OrderStatus.Refunded -> StringResUtils.getStringResource(R.string.order_status_refunded)
        OrderStatus.WaitingToReceive -> StringResUtils.getStringResource(R.string.order_waiting_to_receive)
        OrderStatus.Unpaid -> StringResUtils.getStringResource(R.string.order_status_unpaid)
        OrderStatus.EmptyStatus -> ""
        OrderStatus.Making -> StringResUtils.getStringResource(R.string.order_making)
        OrderStatus.ProductionComplete -> StringResUtils.getStringResource(R.string.order_production_complete)
        // This gives the same text as ProductionComplete, matching ReadyForPickup.label.
        OrderStatus.ReadyForPickup -> StringResUtils.getStringResource(R.string.order_production_complete)
        OrderStatus.Delivering -> StringResUtils.getStringResource(R.string.order_delivering)
        OrderStatus.SelfPickUp -> StringResUtils.getStringResource(R.string.order_type_self_pick_up)
    }
}
