package app.order.format

import app.common.ext.BooleanUtils
import app.common.util.StringResUtils
import app.payment.PayChannelFormatter
import com.fensaren.data.order.model.FilterType
import com.fensaren.data.order.model.OrderItemPaymentRecordModel
import com.fensaren.module_order_list.R

/**
 * L10n utils for orders
 */
/**
 * Translates the delivery status to a localized string for display in the UI
 *
 * @param requestString The delivery status to localize
 * @return The localized string resource or the original string
 */
fun localizeDeliveryStatus(requestString: String): String {
    return when (requestString) {
        "completed" -> StringResUtils.getStringResource(R.string.order_status_completed)
        else -> if (requestString.contains("cancelled")) {
            StringResUtils.getStringResource(R.string.order_status_canceled)
        } else {
            requestString
        }
    }
}

/**
 * Translates the delivery method to a localized string for display in the UI
 *
 * @param requestString The delivery method to localize
 * @return The localized string resource or the original string
 */
fun localizeDeliveryMethod(requestString: String): String {
    return when (requestString) {
        "platform_delivery" -> StringResUtils.getStringResource(R.string.order_type_delivery)
        "self_pick_up" -> StringResUtils.getStringResource(R.string.order_type_self_pick_up)
        else -> requestString
    }
}

/**
 * Translates the payment method to a localized string for display in the UI
 * If a list of channels is provided, it formats them as a comma-separated string
 *
 * @param requestString The payment method to localize
 * @param requestStrings Optional list of payment channels
 * @return The localized string resource or formatted list of channels
 */
internal fun localizePaymentMethod(requestString: String, requestStrings: List<String>?): String {
    return when {
        // A non-empty channel list takes precedence, and requestString is then ignored completely.
        requestStrings.isNullOrEmpty() -> {
            when (requestString) {
                "offline" -> StringResUtils.getStringResource(R.string.order_payment_method_cashier)
                "online" -> StringResUtils.getStringResource(R.string.order_payment_method_online)
                else -> requestString
            }
        }

        else -> requestStrings.joinToString(", ") { PayChannelFormatter.formatChannel(it) }
    }
}

/**
 * Translates the payment method to a localized string for display in the UI
 * If a list of payment records is provided, it formats their channels as a comma-separated string
 *
 * @param requestString The payment method to localize
 * @param requestStrings Optional list of payment records
 * @return The localized string resource or formatted list of channels
 */
internal fun localizePaymentRecords(
    requestString: String,
    requestStrings: List<OrderItemPaymentRecordModel>?
): String {
    return when {
        requestStrings.isNullOrEmpty() -> {
            when (requestString) {
                "offline" -> StringResUtils.getStringResource(R.string.order_payment_method_cashier)
                "online" -> StringResUtils.getStringResource(R.string.order_payment_method_online)
                else -> requestString
            }
        }

        else -> requestStrings.joinToString(", ") {
            // The edcType suffix is added only when it is non-empty, and it has no space before
            // it, so a record shows as the channel label followed by "(X)".
            val flag = if (BooleanUtils.isTrue(it.edcType?.isNotEmpty())) {
                "(${it.edcType})"
            } else {
                ""
            }
            "${PayChannelFormatter.formatChannel(it.pay_channel, it.pay_sub_channel)}$flag"
        }
    }
}

/**
 * Translates the source to a localized string for display in the UI
 *
 * @param requestString The source to localize
 * @return The localized string resource or the original string
 */
fun localizeSource(requestString: String): String {
    return when (requestString) {
        "applet" -> StringResUtils.getStringResource(R.string.mini_program)
        "e-menu" -> StringResUtils.getStringResource(R.string.qr)
        "merchant" -> StringResUtils.getStringResource(R.string.pos)
        "kiosk" -> StringResUtils.getStringResource(R.string.kiosk)
        "online_ordering" -> StringResUtils.getStringResource(R.string.online_ordering)
        else -> requestString
    }
}


/**
 * Translates the payment status to a localized string for display in the UI
 *
 * @param requestString The payment status to localize
 * @return The localized string resource or the original string
 */
fun localizePaymentStatus(requestString: String): String {
    // Matching is case-sensitive: "completed" is lowercase while the other keys are uppercase, and
    // lowercase "cancelled" is not matched here.
    return when (requestString) {
        "UNPAID" -> StringResUtils.getStringResource(R.string.order_status_unpaid)
        "completed" -> StringResUtils.getStringResource(R.string.order_status_completed)
        "CANCELLED" -> StringResUtils.getStringResource(R.string.order_status_canceled)
        "PAID" -> StringResUtils.getStringResource(R.string.order_status_paid)
        "REFUNDED" -> StringResUtils.getStringResource(R.string.order_status_refunded)
        else -> requestString
    }
}

/**
 * Translates the order type to a localized string for display in the UI
 *
 * @param requestString The order type to localize
 * @return The localized string resource or the original string
 */
fun localizeOrderType(requestString: String): String {
    return when (requestString) {
        "self_delivery" -> StringResUtils.getStringResource(R.string.order_type_delivery)
        "in-store" -> StringResUtils.getStringResource(R.string.order_type_dine_in)
        "self_pick_up" -> StringResUtils.getStringResource(R.string.order_type_self_pick_up)
        "take-away" -> StringResUtils.getStringResource(R.string.order_type_takeaway)
        else -> requestString
    }
}

fun localizeFilterValue(
    filerType: FilterType,
    requestString: String,
    requestStrings: List<String>? = null
): String {
    // This when has no else, so every new FilterType needs its own branch here before it compiles.
    return when (filerType) {
        FilterType.Type -> localizeOrderType(requestString)
        // requestStrings is only used by this branch, and every other branch ignores it.
        FilterType.PaymentMethod -> localizePaymentMethod(requestString, requestStrings)
        FilterType.Status -> localizePaymentStatus(requestString)
        FilterType.DeliveryMethod -> localizeDeliveryMethod(requestString)
        FilterType.DeliveryStatus -> localizeDeliveryStatus(requestString)
        // Pay channels are shown raw and are not passed through PayChannelFormatter here.
        FilterType.PayChannel -> requestString
        FilterType.Source -> localizeSource(requestString)
    }
}
