package app.printer.helper

import app.common.util.StringResUtils
import com.fensaren.module_data.R

/**
 * Maps a channel code to a fixed label that is not localized. Unknown codes are returned
 * unchanged.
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
    // Both the underscore and hyphen spellings of self delivery map to the same label. Unknown
    // types fall through as the raw code.
    return when (orderType) {
        "take-away" -> StringResUtils.getStringResource(R.string.print_takeaway)
        "self_pick_up" -> StringResUtils.getStringResource(R.string.print_self_pick_up)
        "self_delivery", "self-delivery" -> StringResUtils.getStringResource(R.string.print_merchant_delivery)
        "merchant-delivered" -> StringResUtils.getStringResource(R.string.print_delivery)
        "gofood" -> "Gofood"
        "shopeefood" -> "Shopeefood"
        "veltalia" -> "Veltalia"
        "in-store" -> StringResUtils.getStringResource(R.string.print_dine_in)
        "orderpin" -> "Tillbridge"
        else -> orderType
    }
}

/**
 * Unmatched operations print as the raw code.
 */
fun operationLabel(operation: String): String {
    return when (operation) {
        "cancel_order" -> StringResUtils.getStringResource(R.string.print_cancel_order)
        "temp_charge" -> StringResUtils.getStringResource(R.string.print_temporary_charge)
        "round_down" -> StringResUtils.getStringResource(R.string.new_print_cash_round_down)
        "discount" -> StringResUtils.getStringResource(R.string.pay_order_discount)
        "open_price" -> StringResUtils.getStringResource(R.string.print_special_case_type_open_price)
        "refund_order" -> StringResUtils.getStringResource(R.string.print_special_case_type_refund)
        "cancel_dishes" -> StringResUtils.getStringResource(R.string.print_cancel_product)
        "use_coupon" -> StringResUtils.getStringResource(R.string.voucher)
        else -> operation
    }
}
