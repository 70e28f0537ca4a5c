/*
 * Draws one device row: the device's name and id on the left, and on the right a small coloured
 * dot followed by a connected or disconnected label. The row takes the device from the list by
 * index. The same check, BoolUtil.isTrue on isConnect, chooses the dot colour, the label text and
 * the label colour, so the three always agree.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.module_home.R
import theme.AppColors
import theme.AppColors2
import theme.AppTypography
import util.BoolUtil

class DevicesItemContent(private val items: List<PayDeviceListItemModel>) {
	@Composable
	fun invoke(
		itemScope: LazyItemScope,
		index: Int
	) {
		// Reading the device by index throws if the index falls outside the list.
		val devicesItem: PayDeviceListItemModel = items.get(index)
		// SpaceBetween sends the text to the start of the full-width row and the status group to
		// its end. Vertical centring lines the status group up with the text.
		Row(
			modifier = Modifier
				.fillMaxWidth()
				.padding(vertical = 6.dp),
			horizontalArrangement = Arrangement.SpaceBetween,
			verticalAlignment = Alignment.CenterVertically
		) {
			// "name(device id)" when a name is set, otherwise the device id alone
			val text: String =
				if (BoolUtil.isTrue(devicesItem.name?.isNotEmpty())) devicesItem.name + "(" + devicesItem.device_id + ")" else devicesItem.device_id
			Text(
				text = text,
				style =
					AppTypography.bodyText()
						.copy(
							color = AppColors.textPrimary()
						)
			)
			Row(
				horizontalArrangement = Arrangement.Start,
				verticalAlignment = Alignment.CenterVertically
			) {
				// An 8 dp circle filled with the connected or the disconnected colour.
				Box(
					modifier = Modifier
						.size(8.dp)
						.background(
							if ((BoolUtil.isTrue(devicesItem.isConnect))) AppColors2.connected() else AppColors.disconnected(),
							CircleShape
						)
				)
				// Puts 4 dp of space between the dot and the label.
				Spacer(
					modifier = Modifier
						.width(4.dp)
				)
				// The label uses the same colour as the dot and a smaller 12 sp size.
				Text(
					text = stringResource(
						if ((BoolUtil.isTrue(devicesItem.isConnect))) (R.string.payment_connected) else (R.string.payment_disconnected)
					),
					color = if ((BoolUtil.isTrue(devicesItem.isConnect))) AppColors2.connected() else AppColors.disconnected(),
					fontSize = 12.sp
				)
			}
		}
	}
}
