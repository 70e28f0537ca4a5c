/*
 * Turns a key function of an index and its item into one taking only the index, by fetching that
 * item from items.
 */
package com.fensaren.module_checkout.ui.view.dialog

internal class UnpaidDishSelectItemsKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
