/*
 * A function that returns null for every item it is given.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

object DevicesNullKey : (Any?) -> Nothing? {
	override fun invoke(item: Any?): Nothing? = null
}
