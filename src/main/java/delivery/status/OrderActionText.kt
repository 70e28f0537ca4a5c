/*
 * Maps delivery actions and order status codes to display text or string resource IDs for the
 * order screens. Each function is a separate lookup keyed on DeliveryActions values or raw status
 * strings. The first three resolve text through StringResUtils when called. getStatusStringRes
 * returns an ID for the caller to resolve.
 */
package delivery.status

import app.common.util.StringResUtils
import app.delivery2.DeliveryActions
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.module_delivery.R

/**
 * Text shown after an action succeeds; notifyCourier and any unknown action return an empty
 * string.
 */
fun getActionStatusText(action: String, isOnlyThirdPartyDelivery: Boolean): String {
    return when (action) {
        DeliveryActions.accept -> StringResUtils.getStringResource(R.string.order_accepted)
        // When only third-party delivery is used, both ready and delivery report that the courier
        // was notified instead of the order's own progress.
        DeliveryActions.ready -> if (isOnlyThirdPartyDelivery) StringResUtils.getStringResource(R.string.courier_notified) else StringResUtils.getStringResource(
            R.string.order_is_ready
        )

        DeliveryActions.delivery -> if (isOnlyThirdPartyDelivery) StringResUtils.getStringResource(R.string.courier_notified) else StringResUtils.getStringResource(
            R.string.order_is_out_for_delivery
        )

        DeliveryActions.pickUpFood -> StringResUtils.getStringResource(R.string.order_completed)
        else -> ""
    }
}

fun getActionButtonText(action: String): String {
    return when (action) {
        DeliveryActions.accept -> StringResUtils.getStringResource(R.string.accept_order)
        DeliveryActions.ready -> StringResUtils.getStringResource(R.string.order_ready)
        DeliveryActions.delivery -> StringResUtils.getStringResource(R.string.order_delivery)
        DeliveryActions.pickUpFood -> StringResUtils.getStringResource(R.string.complete_order)
        DeliveryActions.notifyCourier -> StringResUtils.getStringResource(R.string.notify_courier)
        else -> ""
    }
}

/**
 * Confirmation prompt for an action; for notifyCourier, a null callCourierMethod is formatted in
 * as an empty string.
 */
fun getActionMessage(action: String, callCourierMethod: String?): String {
    return when (action) {
        DeliveryActions.accept -> StringResUtils.getStringResource(R.string.sure_to_accept_order)
        DeliveryActions.ready -> StringResUtils.getStringResource(R.string.is_order_ready)
        DeliveryActions.delivery -> StringResUtils.getStringResource(R.string.is_order_ready_for_delivery)
        DeliveryActions.pickUpFood -> StringResUtils.getStringResource(R.string.is_order_completed)
        DeliveryActions.notifyCourier ->
            StringResUtils.getFormattedString(R.string.initiate_delivery, callCourierMethod ?: "")

        else -> ""
    }
}

/**
 * Returns 0 for any status not listed in the chosen branch, so callers must check before resolving
 * it.
 */
fun getStatusStringRes(status: String, deliveryMethod: String, platform: String?): Int {
    // The platform check comes first: Platform.haat always maps to order_complete, whatever the
    // status or delivery method.
    return if (platform == Platform.haat.name) {
        R.string.order_complete
    } else if (deliveryMethod == "self_pick_up") {
        when (status) {
            "to_accept" -> R.string.order_accept_order
            "preparing" -> R.string.order_production_complete
            "ready" -> R.string.order_complete
            else -> 0
        }
    } else {
        when (status) {
            "to_accept" -> R.string.order_accept_order
            "preparing" -> R.string.order_production_complete
            "ready" -> R.string.order_handover
            "out_of_delivery" -> R.string.order_send_to_customer
            else -> 0
        }
    }
}
