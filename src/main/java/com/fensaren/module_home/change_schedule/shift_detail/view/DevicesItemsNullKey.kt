/*
 * A key function that returns null for any item it is given.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

object DevicesItemsNullKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
