/*
 * Adapts a key function that takes an index and an item into one that takes only the index, by
 * looking up the item first.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.tips_enter

public class ItemsIndexedKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return key.invoke(index, item)
    }

}
