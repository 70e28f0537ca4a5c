/*
 * Builds each lazy-list key from the index and the item stored there.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

class DevicesIndexedKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: MutableList<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any =
        key.invoke(
            index, items[index]
        )
}
