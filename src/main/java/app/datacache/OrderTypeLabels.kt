/*
 * Maps an order's type code to a localized label, with two flags that override the code entirely.
 */
package app.datacache

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_data.R

fun orderTypeLabel(
    requestString: String,
    isBarTabOrder: Boolean = false,
    isGiftCardOrder: Boolean = false
): String {

    // Branches are tried in order, so the bar-tab flag wins over the gift-card flag. Several codes
    // share one label, and an unknown code is returned unchanged.
    return when {
        isBarTabOrder -> StringUtils.getString(R.string.bar_tab_bar_tab)
        isGiftCardOrder -> StringUtils.getString(R.string.gift_card)
        requestString == "in-store" -> StringUtils.getString(R.string.print_dine_in)
        requestString == "dine_in" -> StringUtils.getString(R.string.print_dine_in)
        requestString == "take-away" -> StringUtils.getString(R.string.print_takeaway)
        requestString == "self_delivery" -> StringUtils.getString(R.string.print_delivery)
        requestString == "self_pick_up" -> StringUtils.getString(R.string.print_self_pick_up)
        requestString == "bar_tab" -> StringUtils.getString(R.string.bar_tab_bar_tab)
        requestString == "merchant-delivered" -> StringUtils.getString(R.string.print_delivery)

        else -> requestString
    }
}
