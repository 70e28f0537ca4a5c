/*
 * Fills a lazy row with chips for the view model's selected devices, showing at most three, and
 * adds a tappable icon when more devices are selected. Invoking the builder with a LazyListScope
 * hands it straight to buildDeviceItems. The icon's click writes true into the MutableState passed
 * to the constructor, so whoever owns that state sees the expansion.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import ext.orFalse

/**
 * 显示Device标签
 */
class DeviceRowBuilder(
    private val viewModel: ShiftViewModel,
    private val expanded: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    override fun invoke(row : LazyListScope) = buildDeviceItems(row)


    private fun buildDeviceItems(lazyRow: LazyListScope) {
        // Only the first three devices get chips. A chip reads "name(device_id)" when the name is
        // non-null and non-empty, otherwise the bare device_id. A null isConnect counts as
        // offline.
        lazyRow.items(viewModel.selectedDevices.take(3)) {
            DeviceChip(
                text = if ((it.name?.isNotEmpty()).orFalse()) "${it.name}(${it.device_id})" else it.device_id,
                isOnline = it.isConnect.orFalse()
            )
        }
        // With 5 selected devices the row shows 3 chips plus this icon; with exactly 3 it shows no
        // icon.
        if (viewModel.selectedDevices.size > 3) {
            lazyRow.item {
                Image(
                    painter = painterResource(id = R.drawable.ic_settlement_more_svg),
                    contentDescription = "",
                    modifier = Modifier.clickableNoIndication {
                        // Tapping the icon gives no ripple and expands the full device list
                        // through the shared state.
                        setDeviceListExpanded(expanded, true)
                    })
            }
        }
    }
}
