package customer

import app.customer.state.CustomerScreenState
import com.fensaren.data.crm.model.CustomerModel

/** Makes [customer] the member of the checkout shown in [state]. */
fun applyCustomer(state: CustomerScreenState, customer: CustomerModel) {
    state.customer.value = customer
}
