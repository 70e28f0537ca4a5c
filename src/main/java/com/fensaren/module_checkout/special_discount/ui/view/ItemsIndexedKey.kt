/*
 * Turns a key function of index and item into one of index alone by looking up the item.
 */
package com.fensaren.module_checkout.special_discount.ui.view

class ItemsIndexedKey(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key.invoke(index, item)
    }
}
