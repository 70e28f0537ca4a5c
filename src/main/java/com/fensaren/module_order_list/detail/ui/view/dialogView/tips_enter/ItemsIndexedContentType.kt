/*
 * Reads the item at an index, so an out-of-range index throws, then returns null as its content
 * type.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.tips_enter

public class ItemsIndexedContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
