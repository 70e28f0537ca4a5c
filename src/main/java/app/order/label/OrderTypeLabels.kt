/*
 * Builds an order's display label from its type, table number and bar tab name; the object and the
 * one-argument overload both forward to the three-argument function.
 */
package app.order.label

import app.util.StringResources
import com.fensaren.module_order.R

fun orderTypeLabel(orderType: String, tableNum: String?, barTabName: String?): String {
    val valOrderTypeTableNum = tableNum ?: ""
    val tableNumDesc = if (valOrderTypeTableNum.isNotEmpty()) " ($valOrderTypeTableNum)" else ""

    val valOrderBarTabName = barTabName ?: ""
    val barTabDesc = if (valOrderBarTabName.isNotEmpty()) " ($valOrderBarTabName)" else ""

    // A non-empty bar tab name wins over the type: ("dine_in", "12", "A") gives the bar tab text
    // plus " (A)", while ("in-store", "12", null) gives the dine-in text plus " (12)"; takeaway
    // ignores the table, and other types give "Unknown".
    return if (barTabName == null || barTabName.isEmpty()) {
        when (orderType) {
            "in-store", "dine_in" -> "${StringResources.getString(R.string.order_dine_in)}$tableNumDesc"
            "take-away", "take_away" -> StringResources.getString(R.string.order_takeaway)
            else -> "Unknown"
        }
    } else {
        "${StringResources.getString(R.string.bar_tab_bar_tab)}$barTabDesc"
    }
}

/** The label functions of this file under the name the callers use. */
object OrderTypeLabels {
    fun orderTypeLabel(type: String, tableNum: String?, barTabName: String?): String =
        app.order.label.orderTypeLabel(type, tableNum, barTabName)
}

/** The order type's label with no table or bar tab. */
fun orderTypeLabel(orderType: String): String = orderTypeLabel(orderType, null, null)
