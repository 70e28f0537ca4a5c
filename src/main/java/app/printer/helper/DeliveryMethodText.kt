/*
 * Maps the two known delivery method keys to localized print labels and returns any other value
 * unchanged.
 */
package app.printer.helper

import app.util.StringResources
import com.fensaren.module_data.R

fun translateDeliveryMethod(deliveryMethod: String): String {
    return when (deliveryMethod) {
        "self_pick_up" -> StringResources.ResourceProviderImpl.getString(R.string.print_self_pick_up)
        "platform_delivery" -> StringResources.ResourceProviderImpl.getString(R.string.print_delivery)
        else -> return deliveryMethod
    }
}
