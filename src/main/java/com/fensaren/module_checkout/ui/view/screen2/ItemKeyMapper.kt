/*
 * Turns a key function of index and item into a lookup of a key by index over a fixed list.
 */
package com.fensaren.module_checkout.ui.view.screen2

class ItemKeyMapper (
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
