/*
 * Maps a list index to key(index, items[index]); an out-of-range index throws.
 */
package com.fensaren.module_checkout.ui.view

class KeyedItemLookup(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
