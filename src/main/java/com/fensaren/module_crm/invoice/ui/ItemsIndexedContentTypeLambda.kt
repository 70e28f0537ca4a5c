package com.fensaren.module_crm.invoice.ui

import com.fensaren.data.crm.model.AddressStateOptionModel

class ItemsIndexedContentTypeLambda(
    private val items: List<AddressStateOptionModel>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Only checks the index; the items carry no content type.
        items[index]
        // Null gives every row the same content type for reuse.
        return null
    }
}
