/*
 * Reports a null content type for every index of the list.
 */
package com.fensaren.module_checkout.special_discount.ui.view

class ItemsIndexedContentType(
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int) = items[index]?.let { null }
}
