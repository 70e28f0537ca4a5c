/*
 * Turns an item key function into an index-based one by looking each index up in items.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

class DeviceRowKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
