/*
 * Turns an index into a lazy-list key by applying the key function to that item.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

class DevicesItemsKey(
    private val key: (Any?) -> Any,
    private val items: MutableList<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any =
        key.invoke(
            items.get(index)
        )
}
