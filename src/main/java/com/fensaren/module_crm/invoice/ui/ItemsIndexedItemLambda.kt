/*
 * Renders the address state option at a list index. It is marked selected when its label equals
 * the form's companyName value.
 */
package com.fensaren.module_crm.invoice.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.fensaren.data.crm.model.AddressStateOptionModel

class ItemsIndexedItemLambda(
    private val items: List<AddressStateOptionModel>,
    private val state: AddressFormState
) {
    @Composable
    fun content(scope: LazyItemScope, index: Int) {
        AddressStateOption(
            selected = state.companyName.value == items[index].label,
            label = items[index].label,
            onSelect = SelectAddressStateAction(
                state = state,
                model = items[index]
            )
        )
    }
}
