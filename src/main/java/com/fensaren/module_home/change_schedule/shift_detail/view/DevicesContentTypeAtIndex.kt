/*
 * Turns a content-type function that takes a device into one that takes an index, by looking up
 * the device first.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.data.checkout.model.PayDeviceListItemModel

class DevicesContentTypeAtIndex(
	private val contentType: (Any?) -> Any?,
	private val items: List<PayDeviceListItemModel>
) : (Int) -> Any? {
	override fun invoke(index: Int): Any? {
		return contentType(items.get(index))
	}
}
