/*
 * Select handler: writes the option's label into companyName, then calls setBusy(false).
 */
package com.fensaren.module_crm.invoice.ui

import com.fensaren.data.crm.model.AddressStateOptionModel

class SelectAddressStateAction(
    private val state: AddressFormState,
    private val model: AddressStateOptionModel
) : () -> Unit {
    override fun invoke() {
        state.companyName.value = model.label
        state.setBusy(busy = false)
    }
}
