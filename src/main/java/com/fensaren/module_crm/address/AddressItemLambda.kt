/*
 * Draws one customer row, marked selected when its user_id equals that of the view model's
 * selectedCustomer.
 */
package com.fensaren.module_crm.address

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.crm.model.CustomerModel

private class AddressItemLambda(private val model: AddNewAddressViewModel, private val customer: CustomerModel, private val onClick: (CustomerModel) -> Unit) {
    @Composable
    fun renderItem(scope: LazyItemScope) {
        addNameViewExpandItemView(model.selectedCustomer?.user_id == customer.user_id, customer, onClick)
    }
}
