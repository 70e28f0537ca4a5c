/*
 * Renders one device as a title label: it picks the device at the given index, builds its
 * "name(model)" text and hands that text and the connection flag to DeviceLabel.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import util.BoolUtil

class DeviceTitleItemContent(private val items: List<PayDeviceListItemModel>) {
	@Composable
	fun invoke(
		itemScope: LazyItemScope,
		index: Int
	) {
		// An index outside the list throws IndexOutOfBoundsException. With a null name and null
		// model, the text becomes "(" + device id + ")".
		val device: PayDeviceListItemModel = items.get(index)
		// "name(model)", falling back to the device id when no model is known
		val text: String =
			(device.name ?: "") + '(' + (device.model ?: device.device_id) + ')'
		DeviceLabel(
			text,
			BoolUtil.isTrue(device.isConnect)
		)
	}

}
