/*
 * An index-based callback that returns null for every index, although reading items[index] still
 * throws on an out-of-range index.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

class DeviceListItemTypeLambda(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
