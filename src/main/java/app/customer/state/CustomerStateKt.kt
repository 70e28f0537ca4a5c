/*
 * Adds two extensions to CustomerScreenState. isReady needs a non-empty user_id together with the
 * submitting flag. setCustomer stores a customer and clears that flag.
 */
package app.customer.state

import com.fensaren.data.crm.model.CustomerModel
import util.orFalse

val CustomerScreenState.isReady: Boolean
    get() = customer.value.user_id?.isNotEmpty().orFalse() && submitting.value

fun CustomerScreenState.setCustomer(customerInfo: CustomerModel) {
    submitting.value = false
    customer.value = customerInfo
    // A missing point_info gives 0. toInt keeps only the low 32 bits of larger values.
    customer.value.point_count = (customerInfo.point_info?.current_point ?: 0L).toInt()
}
