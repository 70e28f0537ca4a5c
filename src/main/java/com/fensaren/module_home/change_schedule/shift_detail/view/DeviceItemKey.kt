/*
 * Maps a list index to a key by applying the given function to that item.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

class DeviceItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(it: Int): Any {
        return key.invoke(items[it])
    }
}
