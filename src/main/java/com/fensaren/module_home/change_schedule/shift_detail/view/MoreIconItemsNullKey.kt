/*
 * A key function that returns null for every item, whatever is passed in.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

object MoreIconItemsNullKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
