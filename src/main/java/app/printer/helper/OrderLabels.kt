/*
 * Turns order channel, order type and operation codes into the text printed on receipts. Some
 * codes map to localized strings from StringResources, others to fixed channel or brand names. Any
 * code not listed is returned unchanged, so an unknown value prints as its raw code.
 */
package app.printer.helper

import app.util.StringResources
import com.fensaren.module_data.R

/**
 * Channel labels are fixed English text rather than resource strings, so they do not follow the
 * app language.
 */
fun channelLabel(orderChannel: String): String {
    return when (orderChannel) {
        "merchant" -> "POS"
        "e-menu" -> "QR"
        "applet" -> "Mini program"
        "kiosk" -> "Kiosk"
        "online_ordering" -> "Online ordering"
        else -> orderChannel
    }
}

fun orderTypeLabel(orderType: String): String {
    // Both the underscore and the hyphen spelling of self delivery map to the same
    // merchant-delivery label.
    return when (orderType) {
        "take-away" -> StringResources.getString(R.string.print_takeaway)
        "self_pick_up" -> StringResources.getString(R.string.print_self_pick_up)
        "self_delivery", "self-delivery" -> StringResources.getString(R.string.print_merchant_delivery)
        "merchant-delivered" -> StringResources.getString(R.string.print_delivery)
        "gofood" -> "Gofood"
        "shopeefood" -> "Shopeefood"
        "veltalia" -> "Veltalia"
        "in-store" -> StringResources.getString(R.string.print_dine_in)
        "orderpin" -> "Tillbridge"
        else -> orderType
    }
}

/**
 * Each operation code maps to a localized resource string; for example, "round_down" gives the
 * cash round-down label.
 */
fun operationLabel(operation: String): String {
    return when (operation) {
        "cancel_order" -> StringResources.getString(R.string.print_cancel_order)
        "temp_charge" -> StringResources.getString(R.string.print_temporary_charge)
        "round_down" -> StringResources.getString(R.string.new_print_cash_round_down)
        "discount" -> StringResources.getString(R.string.pay_order_discount)
        "open_price" -> StringResources.getString(R.string.print_special_case_type_open_price)
        "refund_order" -> StringResources.getString(R.string.print_special_case_type_refund)
        "cancel_dishes" -> StringResources.getString(R.string.print_cancel_product)
        "use_coupon" -> StringResources.getString(R.string.voucher)
        else -> operation
    }
}
