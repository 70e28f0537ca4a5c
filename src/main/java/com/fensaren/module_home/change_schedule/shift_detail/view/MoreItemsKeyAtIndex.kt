/*
 * Turns a key function that takes a device into one that takes an index, by looking up the device
 * first.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.data.checkout.model.PayDeviceListItemModel

class MoreItemsKeyAtIndex(
	private val key: (Any?) -> Any?,
	private val items: List<PayDeviceListItemModel>
) : (Int) -> Any? {
	override fun invoke(index: Int): Any? {
		return key(items.get(index))
	}
}
