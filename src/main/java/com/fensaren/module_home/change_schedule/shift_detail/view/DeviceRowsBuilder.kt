/*
 * Fills a lazy list with one status row for each of the first three selected devices, and adds a
 * MoreIconItem tied to the shared state when more are selected. It is passed as list content, so
 * invoke just forwards to addRowItems.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

import utils.BooleanUtils

internal class DeviceRowsBuilder(
    private val viewModel: ShiftViewModel,
    private val state: MutableState<Boolean>
) : Function1<LazyListScope, Unit> {
    override fun invoke(p1: LazyListScope) {
        addRowItems(p1)
    }

    // Shows at most three devices; a trailing item is added when there are more.
    fun addRowItems(scope: LazyListScope) {
        // take(3) returns fewer items when fewer devices are selected, so an empty selection adds
        // no rows.
        val visibleDevices = viewModel.selectedDevices.take(3)
        scope.items(
            visibleDevices.size,
            null,
            { index -> DefaultContentType(visibleDevices[index]) },
            { index ->
                val model = visibleDevices[index]
                // A device named "A1" with id "7" is labelled "A1(7)"; an empty name falls back to
                // the bare device_id.
                statusItem(
                    text = if (BooleanUtils.isTrue(model.name?.length?.let { it > 0 })) {
                        "${model.name}(${model.device_id})"
                    } else {
                        model.device_id
                    },
                    isConnect = BooleanUtils.isTrue(model.isConnect)
                )
            }
        )
        // This tests the full list, not visibleDevices: four devices give three rows plus the more
        // item, exactly three give none.
        if (viewModel.selectedDevices.size > 3) {
            scope.item {
                MoreIconItem(state)
            }
        }
    }
}
