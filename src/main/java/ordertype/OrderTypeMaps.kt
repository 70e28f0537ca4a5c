package ordertype

import app.util.StringResources
import com.fensaren.module_order.R

/** The order types the cashier can switch to, with their icons and labels. */
object OrderTypeMaps {

    fun iconMap(): Map<String, Int> = mapOf(
        "in-store" to R.drawable.ic_home_order_type_dine_in,
        "take-away" to R.drawable.ic_home_order_type_takeaway,
        "bar_tab" to R.drawable.ic_home_order_type_bar_tab,
        "self_delivery" to R.drawable.ic_home_order_type_delivery,
    )

    fun labelMap(): Map<String, String> = mapOf(
        "in-store" to StringResources.getString(R.string.order_dine_in),
        "take-away" to StringResources.getString(R.string.order_takeaway),
        "bar_tab" to StringResources.getString(R.string.bar_tab_bar_tab),
    )
}

/** The order types' labels by type (in-store, take-away, self_delivery, bar_tab). */
val orderTypeNameMap: Map<String, String>
    get() = listOf("in-store", "take-away", "self_delivery", "bar_tab").associateWith { app.order.label.orderTypeLabel(it) }
