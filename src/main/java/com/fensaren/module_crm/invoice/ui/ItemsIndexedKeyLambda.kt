/*
 * Builds a lazy-list key by passing an index and its item to the given key function.
 */
package com.fensaren.module_crm.invoice.ui

import com.fensaren.data.crm.model.AddressStateOptionModel

class ItemsIndexedKeyLambda(
    private val key: (Int, AddressStateOptionModel) -> Any,
    private val items: List<AddressStateOptionModel>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
