/*
 * Turns a key function over index and item into an index-only one by looking the item up in items.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

class DeviceListItemKeyLambda(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
