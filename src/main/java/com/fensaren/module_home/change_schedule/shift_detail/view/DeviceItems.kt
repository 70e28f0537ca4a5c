/*
 * Adds one row per device in the shift view model's selectedDevices to a lazy list, each showing a
 * device label on the left and a connection dot plus status text on the right. Because the class
 * is itself a function of LazyListScope, a caller can pass an instance wherever a list-building
 * block is expected. Calling it simply forwards the scope to addDeviceItems.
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
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

import theme.AppColors
import theme.AppColors2
import theme.AppTypography
import util.BooleanUtils

class DeviceItems(private val shiftViewModel: ShiftViewModel) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        addDeviceItems(lazyListScope)
    }

    private fun addDeviceItems(lazyListScope: LazyListScope) {
        // The list is read each time the block runs, so the rows match whatever selectedDevices
        // holds at that moment.
        val listItemData = shiftViewModel.selectedDevices
        // No key is given, so rows are identified by their position in the list.
        lazyListScope.items(listItemData)
        { item ->
            val name = item.name

            // SpaceBetween pushes the label to the start and the status group to the end of the
            // full-width row.
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically) {
                // The name is shown only when BooleanUtils.isTrue reports a non-empty name. For
                // example, name "Till" with device_id "A1" gives "Till(A1)", while a null or empty
                // name gives just "A1".
                Text(
                    text = if (BooleanUtils.isTrue(name?.length?.let { it > 0 })){item.name + "(" + item.device_id + ")"}else{item.device_id},
                    style = AppTypography.body().copy(
                        color = AppColors.textPrimary()
                    )
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .background(
                                color = if (BooleanUtils.isTrue(item.isConnect)) AppColors2.connectedColor() else AppColors.disconnectedColor(),
                                CircleShape
                            )
                    )
                    // Keeps a 4dp gap between the dot and the status text.
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = if (BooleanUtils.isTrue(item.isConnect)) stringResource(id = R.string.payment_connected) else stringResource(id = R.string.payment_disconnected),
                        fontSize = 12.sp,
                        color = if (BooleanUtils.isTrue(item.isConnect)) AppColors2.connectedColor() else AppColors.disconnectedColor()
                    )

                }


            }
        }
    }
}
