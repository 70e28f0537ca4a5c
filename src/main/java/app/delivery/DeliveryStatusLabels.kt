/*
 * Maps delivery order status codes to localized labels from string resources, and falls back to
 * the raw code when no label applies.
 */
package app.delivery

import com.fensaren.module_delivery.R
import app.common.util.StringResUtils.Companion.getStringResource

/**
 * 外卖订单状态码转可展示的国际化文案。
 */
object DeliveryStatusLabels {

    /**
     * Exact codes are checked first; any other code that contains "cancelled" (e.g.
     * "user_cancelled") gets the shared canceled label, and everything else, including an empty
     * string, is returned unchanged, so "unknown" stays "unknown".
     */
    @JvmStatic
    fun toStatusLabel(status: String): String = when (status) {
        "all" -> getStringResource(R.string.common_all)
        "to_accept" -> getStringResource(R.string.delivery_order_type_to_accept)
        "preparing" -> getStringResource(R.string.delivery_order_type_preparing)
        "ready" -> getStringResource(R.string.delivery_order_type_ready)
        "out_of_delivery" -> getStringResource(R.string.delivery_order_type_out_of_delivery)
        "upcoming" -> getStringResource(R.string.delivery_order_type_up_coming)
        "completed" ->
            getStringResource(R.string.delivery_order_status_completed)
        "refunded" -> getStringResource(R.string.delivery_order_status_refunded)
        else -> if (status.contains("cancelled")) {
            getStringResource(R.string.delivery_order_status_canceled)
        } else status
    }
}
