/*
 * Maps a list index to the key function's result for that item.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

class IndexedKey(
    private val key: ((item: Any) -> Any),
    private val items: List<Any>
) :
    (Int) -> Any {

    override fun invoke(index: Int): Any = key.invoke(items[index])
}
